/*
 * Dialog fragment that lets the user pick a date and, optionally, a time, then hands the chosen
 * moment to a listener. newInstance packs the listener, the initial date and the time flag into
 * the fragment arguments, and onCreate unpacks them into fields. onCreateDialog inflates the
 * pickers and preloads them from those fields. The OK button builds a Date from the pickers and
 * passes it on. The listener travels in the arguments, which is why it must be Serializable.
 */
package com.obreno.apps.pregnancy.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.parkwayhealth.Maternity.R;

import org.apache.commons.lang3.time.DateUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class DateTimePickerDialogFragment extends BaseDialogFragment {

  private DatePicker datePicker;
  private TimePicker timePicker;

  public DateTimePickerDialogFragment() {}

  public interface DateListener extends Serializable {
    void onDateTimeSet(Date date);
  }

  private DateListener listener;
  private Date date;
  private boolean includeTime;

  /**
   * Must run after bindViews, because it uses both picker fields. Without a date, the pickers keep
   * their own initial values.
   */
  private void updateViews() {
    if (!this.includeTime) this.timePicker.setVisibility(View.GONE);
    if (this.date != null) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(this.date);
      this.datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
      if (this.includeTime) {
        this.timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        this.timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      this.listener = (DateListener) getArguments().getSerializable("listener");
      long dateMillis = getArguments().getLong("date", 0);
      // A stored 0 means no date was given, matching newInstance, which omits the key for a null
      // date.
      if (dateMillis != 0) {
        this.date = new Date(dateMillis);
      }
      this.includeTime = getArguments().getBoolean("includeTime");
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Activity activity = getHostActivity();
    View dialogLayout = activity.getLayoutInflater().inflate(R.layout.dialog_date_time_picker, null);
    bindViews(dialogLayout);

    updateViews();

    return new AlertDialog.Builder(activity)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            Calendar calendar = Calendar.getInstance();
            // The calendar starts at the current time, and set() overwrites only year through
            // minute, leaving the current seconds and milliseconds; truncating to MINUTE clears
            // them. Hour and minute are read from the time picker even when it is hidden.
            calendar.set(
                    datePicker.getYear(),
                    datePicker.getMonth(),
                    datePicker.getDayOfMonth(),
                    timePicker.getCurrentHour(),
                    timePicker.getCurrentMinute());

            listener.onDateTimeSet(DateUtils.truncate(calendar, Calendar.MINUTE).getTime());
          }
        })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) { }
        })
        .setView(dialogLayout)
        .create();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // The reference is dropped on detach; onCreate reads the listener back from the arguments if
    // the fragment is created again.
    listener = null;
  }

  public static DateTimePickerDialogFragment newInstance(DateListener listener, Date date, boolean includeTime) {
    DateTimePickerDialogFragment dateTimePickerDialog = new DateTimePickerDialogFragment();
    Bundle args = new Bundle();
    args.putSerializable("listener", listener);
    if (date != null) args.putLong("date", date.getTime());
    args.putBoolean("includeTime", includeTime);
    dateTimePickerDialog.setArguments(args);

    return dateTimePickerDialog;
  }

  private void bindViews(View dialogLayout) {
    datePicker = (DatePicker) dialogLayout.findViewById(R.id.date_picker);
    timePicker = (TimePicker) dialogLayout.findViewById(R.id.time_picker);
  }
}
