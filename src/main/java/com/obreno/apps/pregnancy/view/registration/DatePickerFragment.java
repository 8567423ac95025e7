/*
 * Edits one date field of a UserProfile in an AlertDialog holding a DatePicker. The picker starts
 * at the profile's due date or date of birth, and when that is missing at the calendar's latest or
 * minimum date. OK writes the picked day, truncated to midnight, back to the profile, also sets it
 * as the calendar's due date for DUE_DATE, then tells the listener. The fields it reads come from
 * FieldEditFragment.onCreate, so instances should be built with newInstance.
 */
package com.obreno.apps.pregnancy.view.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.obreno.apps.pregnancy.format.PregnancyCalendar;
import com.obreno.apps.pregnancy.model.UserProfile;
import com.parkwayhealth.Maternity.R;

import java.util.Calendar;
import java.util.Date;
import org.apache.commons.lang3.time.DateUtils;

/**
 * Presents a date picker modal dialog for editing due date and date of birth.
 */
public class DatePickerFragment extends FieldEditFragment {

	private DatePicker datePicker;

	/**
	 * For attributes other than the two date fields the date stays null and the picker keeps its
	 * layout's initial date.
	 */
	private void initPickerDate() {
		Date date = null;
		PregnancyCalendar pregnancyCalendar = PregnancyCalendar.getInstance();
		if (attribute == RegistrationAttribute.DUE_DATE) {
			date = profile.getDueDate();
			if (date == null) {
				date = pregnancyCalendar.getLatestDate();
			}
		} else if (attribute == RegistrationAttribute.DATE_OF_BIRTH) {
			date = profile.getDateOfBirth();
			if (date == null) {
				date = pregnancyCalendar.getMinDate();
			}
		}
		if (date != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			datePicker.updateDate(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity hostActivity = getHostActivity();
		View view = hostActivity.getLayoutInflater().inflate(
				R.layout.dialog_date_picker, null);
		// The picker must be bound before initPickerDate moves it.
		bindDatePicker(view);
		initPickerDate();
		return new AlertDialog.Builder(hostActivity)
				.setPositiveButton(android.R.string.ok, new DialogInterface
						.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar calendar = Calendar.getInstance();
						// Calendar.set keeps the current time of day, which is why the result is
						// truncated to the date next.
						calendar.set(datePicker.getYear(), datePicker.getMonth(),
								datePicker.getDayOfMonth());
						Date date = DateUtils.truncate(calendar.getTime(), Calendar.DATE);
						profile.setValue(date, attribute);

						// If a due date, save it to the PregnancyCalendar
						if (attribute == RegistrationAttribute.DUE_DATE) {
							PregnancyCalendar.getInstance().setDueDate(date);

						}
						listener.onComplete();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// no-op
					}
				})
				.setView(view).create();
	}

	public static DatePickerFragment newInstance(
			ResultListener listener, RegistrationAttribute attribute, UserProfile record) {
		DatePickerFragment fragment = new DatePickerFragment();
		// The listener, attribute and profile go into the argument bundle, from which onCreate
		// reads them back.
		putEditArguments(listener, attribute, record, fragment);
		return fragment;
	}

	private void bindDatePicker(View view) {
		datePicker = (DatePicker) view.findViewById(R.id.date_picker);
	}
}
