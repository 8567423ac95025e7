/*
 * A dialog preference that lets the user turn a due date on or off and pick it either directly or
 * as the first day of the last period, from which PregnancyCalendar derives the due date. Each
 * picker change goes through onDateChanged into pendingDate as a "yyyy.MM.dd" string. A positive
 * close moves that string into persistedDate through saveDate, which also persists it, sets the
 * summary in a long display format and pushes the date, truncated to the day, into the
 * PregnancyCalendar singleton. onCreateDialog must run before onClick, because it binds the
 * switch, picker and radio buttons that onClick reads. Instance state carries the stored string
 * only when the preference is not persistent.
 */
package com.obreno.apps.pregnancy.view.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.Switch;

import com.obreno.apps.pregnancy.format.PregnancyCalendar;
import com.parkwayhealth.Maternity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import org.apache.commons.lang3.time.DateUtils;

/**
 * Due date preference class
 * 
 * Custom preference that displays a date dialog
 * 
 */
public class DueDatePreference extends DialogPreference implements
		DatePicker.OnDateChangedListener {
	/**
	 * A new formatter is built on each call because SimpleDateFormat keeps mutable state. The
	 * pattern has no time fields, so parsing gives midnight in the default time zone.
	 */
	private static SimpleDateFormat newStorageDateFormat() {
		return new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
	}

	/**
	 * Full month name in the default locale, used only for the summary text.
	 */
	private static SimpleDateFormat newDisplayDateFormat() {
		return new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
	}

	private DatePicker datePicker;
	private Switch dueDateSwitch;
	private View dueDateLayout;
	/**
	 * The committed due date in storage format, or null when the due date is switched off;
	 * getDueDateCalendar and applyDate read it.
	 */
	private String persistedDate;
	/**
	 * The last date shown by the picker, waiting for a positive close; it is null after it is
	 * saved and after the switch is turned off.
	 */
	private String pendingDate;
	private RadioButton dueDateRadioButton;
	private RadioButton lastPeriodRadioButton;
	private Context context;

	/**
	 * Moves the picker between the two views of one pregnancy: the calendar's latest date when the
	 * due-date mode is chosen, or the start date the calendar derives from it otherwise.
	 */
	private void updateDatePicker(boolean isDueDate) {
		PregnancyCalendar pc = PregnancyCalendar.getInstance();
		Date latestDate = pc.getLatestDate();
		Date firstDate = pc.getStartDate(latestDate);
		Calendar calendar = Calendar.getInstance();
		// If due date selected, show that date on the date picker else show the
		// LMP
		if (isDueDate) {
			calendar.setTime(latestDate);
		} else {
			calendar.setTime(firstDate);
		}
		// Clear focus from the date picker
		this.datePicker.clearFocus();
		// pendingDate is set by a direct call rather than left to the picker's listener, so it
		// always matches the date placed on the picker.
		onDateChanged(this.datePicker, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		this.datePicker.updateDate(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	public DueDatePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public DueDatePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	private String getPersistedDate() {
		return this.persistedDate;
	}

	/**
	 * Returns null when no date is stored; a stored string that is not in "yyyy.MM.dd" form throws
	 * a RuntimeException, so every writer of persistedDate must use the storage format.
	 */
	public Calendar getDueDateCalendar() {
		String strDate = getPersistedDate();
		if (strDate == null) {
			return null;
		}

		try {
			Date date = newStorageDateFormat().parse(strDate);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			return calendar;
		} catch (ParseException e) {
			throw new RuntimeException("Invalid date format: " + strDate);
		}
	}

	/**
	 * Decides what is stored when a dialog button is pressed; the result always ends up in
	 * pendingDate as a due date, whichever mode the user chose.
	 */
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
		// Did the due date get turned off?
		if (!this.dueDateSwitch.isChecked()) {
			// With the switch off, the date is cleared at once: saveDate(null) empties the field,
			// the summary and the calendar's due date, and onDialogClosed then finds nothing
			// pending.
			this.pendingDate = null;
			saveDate(this.pendingDate);
			onDialogClosed(which == DialogInterface.BUTTON_POSITIVE);
			return;
		}
		// Clearing focus commits any value still being typed into the picker's fields before they
		// are read.
		this.datePicker.clearFocus();
		// Is Last Period radio button selected?
		if (this.lastPeriodRadioButton.isChecked()) {
			// The picker's own date in milliseconds, which every picker mode gives; only the spinner
			// mode has a calendar view.
			long longDate = new GregorianCalendar(this.datePicker.getYear(), this.datePicker.getMonth(),
					this.datePicker.getDayOfMonth()).getTimeInMillis();
			// Create a date from the picker's date
			Date lmpDate = new Date(longDate);

			// Get a due date from our calendar class
			Date dueDate = PregnancyCalendar.getInstance().getDueDateFrom(
					lmpDate);
			// Convert the date to a calendar so I can pass in values into
			// onDateChanged
			Calendar cal = Calendar.getInstance();
			// The picked day is treated as the last period and replaced by the due date the
			// calendar computes from it, so the stored value is a due date in both modes.
			cal.setTime(dueDate);
			onDateChanged(this.datePicker, cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		} else {
			onDateChanged(this.datePicker, this.datePicker.getYear(),
					this.datePicker.getMonth(),
					this.datePicker.getDayOfMonth());
		}
		// Only the positive button saves; any other button leaves persistedDate as it was.
		onDialogClosed(which == DialogInterface.BUTTON_POSITIVE);
	}

	@Override
	protected View onCreateDialogView() {
		// Inflate out layout
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.dialog_settings_due_date,
				null);
		// Shown or hidden as a whole by the switch listener below.
		this.dueDateLayout = dialogView.findViewById(R.id.due_date_layout);

		this.dueDateSwitch = (Switch) dialogView
				.findViewById(R.id.due_date_switch);

		// Read before the picker is bound so the picker can start at the stored date.
		Calendar dueDate = getDueDateCalendar();
		this.dueDateSwitch
				.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							DueDatePreference.this.dueDateLayout
									.setVisibility(View.VISIBLE);
						} else {
							// INVISIBLE rather than GONE keeps the layout's space, so the dialog
							// does not change size when the switch flips.
							DueDatePreference.this.dueDateLayout
									.setVisibility(View.INVISIBLE);
						}

					}
				});

		this.datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);

		// If due date, populate date picker with due date
		// Otherwise, populate date picker with a default date
		if (dueDate == null) {
			// Without a stored date the picker starts at the calendar's latest date, and the
			// switch is turned off; the listener set above then hides the date layout if the
			// switch had been on.
			dueDate = Calendar.getInstance();
			dueDate.setTime(PregnancyCalendar.getInstance().getLatestDate());
			this.dueDateSwitch.setChecked(false);
		}

		// Registering this object as listener routes every later picker change into onDateChanged
		// and so into pendingDate.
		this.datePicker.init(dueDate.get(Calendar.YEAR),
				dueDate.get(Calendar.MONTH),
				dueDate.get(Calendar.DAY_OF_MONTH), this);

		this.dueDateRadioButton = (RadioButton) dialogView
				.findViewById(R.id.due_date_radio_button);
		this.lastPeriodRadioButton = (RadioButton) dialogView
				.findViewById(R.id.last_period_radio_button);
		this.dueDateRadioButton
				.setOnClickListener(new RadioButton.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Both buttons pass the due-date button's state: after a click only one of
						// the pair is checked, so this picks the mode whichever button was
						// pressed.
						updateDatePicker(DueDatePreference.this.dueDateRadioButton
								.isChecked());

					}
				});
		this.lastPeriodRadioButton
				.setOnClickListener(new RadioButton.OnClickListener() {

					@Override
					public void onClick(View v) {
						updateDatePicker(DueDatePreference.this.dueDateRadioButton
								.isChecked());

					}
				});

		return dialogView;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// monthOfYear is zero-based, as Calendar expects, so month 0 formats as "01" in the stored
		// string.
		Calendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
		this.pendingDate = newStorageDateFormat().format(calendar.getTime());
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Negative closes and closes with nothing pending keep the stored value.
		if (positiveResult && (this.pendingDate != null)) {
			saveDate(this.pendingDate);
			this.pendingDate = null;
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The XML default is taken as a plain string, expected in storage format.
		return a.getString(index);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Only state built by this class's SavedState carries a date; anything else is passed to
		// the superclass unchanged.
		if ((state != null)
				&& state.getClass().equals(DueDatePreference.SavedState.class)) {
			SavedState savedState = (SavedState) state;
			super.onRestoreInstanceState(savedState.getSuperState());
			// Goes through saveDate, so the restored date is persisted again and pushed into the
			// calendar, not just kept in the field.
			saveDate(savedState.dueDate);
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// A persistent preference reads its value back from storage, so only a non-persistent one
		// needs to keep the date in its instance state.
		if (isPersistent()) {
			return super.onSaveInstanceState();
		} else {
			SavedState savedState = new SavedState(super.onSaveInstanceState());
			savedState.dueDate = getPersistedDate();
			return savedState;
		}
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if (restoreValue) {
			// The current field value is the fallback when nothing is stored yet.
			this.persistedDate = getPersistedString(getPersistedDate());
			saveDate(this.persistedDate);
		} else {
			// set to default value being passed via defaultValue param
			boolean initialSetup = (this.persistedDate == null);
			setPersistedDate((String) defaultValue); // convert to persistent String
			if (!initialSetup) {
				applyDate(this.persistedDate);
			}
		}
	}

	// Persist the date and update the summary and the pregnancy calendar
	private void applyDate(String strDate) {
		persistString(strDate);
		if (strDate == null) {
			setSummary(null);
			PregnancyCalendar.getInstance().setDueDate(null);
		} else {
			// Truncate the time
			Date dueDate = DateUtils.truncate(getDueDateCalendar().getTime(), Calendar.DATE);
			setSummary(newDisplayDateFormat().format(dueDate));
			PregnancyCalendar.getInstance().setDueDate(dueDate);
		}
	}

	/**
	 * The order matters: the field is set before applyDate reads it back.
	 */
	private void saveDate(String strDate) {
		setPersistedDate(strDate);
		applyDate(strDate);
	}

	/**
	 * Sets only the field; nothing is persisted and neither the summary nor the calendar changes.
	 */
	public void setPersistedDate(String date) {
		this.persistedDate = date;
	}

	/**
	 * SavedState, a subclass of {@link Preference.BaseSavedState}, will store the
	 * due date of this preference.
	 * <p>
	 * It is important to always call through to super methods.
	 */
	private static class SavedState extends Preference.BaseSavedState {
		/**
		 * The stored due-date string, or null when none was set.
		 */
		String dueDate = null;

		SavedState(Parcel source) {
			super(source);

			// Restore the due date
			this.dueDate = source.readString();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);

			dest.writeString(this.dueDate);
		}

		SavedState(Parcelable superState) {
			super(superState);
		}

		/**
		 * Android rebuilds SavedState from a Parcel through this static CREATOR field.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

			@Override
			public SavedState createFromParcel(Parcel source) {
				return new SavedState(source);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
}
