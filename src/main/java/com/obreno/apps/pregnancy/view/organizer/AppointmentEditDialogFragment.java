/*
 * Shows an alert dialog for adding or editing one appointment, with a date-time button, a type
 * button and a notes field. The listener and appointment travel in the arguments bundle built by
 * newInstance and are read back in onCreate. onCreateDialog then inflates and wires the views,
 * fills them from the appointment and builds the dialog. The date and type pickers call back into
 * onDateTimeSet and onTypeSelected, which change the shared appointment and redraw the fields. OK
 * copies the notes in and hands the appointment to the listener, while Cancel does nothing.
 */
package com.obreno.apps.pregnancy.view.organizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.obreno.apps.pregnancy.model.Appointment;
import com.obreno.apps.pregnancy.view.BaseDialogFragment;
import com.obreno.apps.pregnancy.view.DateTimePickerDialogFragment;
import com.parkwayhealth.Maternity.R;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

public class AppointmentEditDialogFragment extends BaseDialogFragment implements DateTimePickerDialogFragment.DateListener, AppointmentTypeDialog.TypeSelectListener {
    /**
     * One medium date-and-time formatter shared by every instance, used to render the appointment
     * date on the date button.
     */
    private static DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

    /**
     * Extends Serializable so newInstance can put a listener in the arguments bundle and onCreate
     * can read it back with getSerializable.
     */
    public interface OnAppointmentSavedListener extends Serializable {
        void onAppointmentSaved(Appointment appointment);
    }

    private OnAppointmentSavedListener listener;
    /**
     * Null when the dialog opens to add; populateFields then replaces it with a new Appointment,
     * and the picker callbacks and OK handler all change this one object.
     */
    private Appointment appointment;
    /**
     * Found in initViews and marked transient so they are left out of any Java serialization of
     * this object.
     */
    private transient Button dateTimeButton;
    private transient Button typeButton;
    private transient EditText noteEditText;

    /**
     * Fills the three views from the appointment, creating a blank one first when none was passed,
     * so initViews must already have found the views.
     */
    private void populateFields() {
        if (appointment == null) {
            appointment = new Appointment();
        }

        dateTimeButton.setText(dateTimeFormat.format(appointment.getDate()));
        typeButton.setText(appointment.getType());
        noteEditText.setText(appointment.getNotes());
    }

    protected void loadAppointmentTypes() {
        // Reads the appointment types from the raw appointment_types resource before the type
        // picker can be opened.
        Appointment.loadTypes(getResources().openRawResource(R.raw.appointment_types));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadAppointmentTypes();
        // Without arguments, as when the fragment is built other than by newInstance, listener and
        // appointment stay null.
        if (getArguments() != null) {
            listener = (OnAppointmentSavedListener) getArguments().getSerializable("listener");
            appointment = (Appointment) getArguments().getSerializable("appointment");
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Activity activity = getHostActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_appointment_edit, null);
        initViews(view);
        // The title is chosen before populateFields runs, because that call turns a null
        // appointment into a new one and the add title could then never be picked.
        int titleId = appointment == null ? R.string.organizer_edit_appointment_nav_title_add : R.string.organizer_edit_appointment_nav_title_edit;

        populateFields();

        return new AlertDialog.Builder(activity)
                .setTitle(titleId)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {
                        // The notes are copied here too because pressing OK need not move focus
                        // out of the field.
                        Editable editable = noteEditText.getText();
                        if (editable != null) {
                            appointment.setNotes(editable.toString());
                        } else {
                            appointment.setNotes(null);
                        }
                        listener.onAppointmentSaved(appointment);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {
                        // ignore
                    }
                })
                .setView(view)
                .create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment no longer keeps a reference to the listener.
        listener = null;
    }

    public static AppointmentEditDialogFragment newInstance(OnAppointmentSavedListener listener, Appointment appointment) {
        AppointmentEditDialogFragment dialog = new AppointmentEditDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("listener", listener);
        arguments.putSerializable("appointment", appointment);
        dialog.setArguments(arguments);
        return dialog;
    }

    private void initViews(View root) {
        dateTimeButton = (Button) root.findViewById(R.id.date_time_button);
        dateTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The picker reports back through onDateTimeSet.
                DateTimePickerDialogFragment.newInstance(AppointmentEditDialogFragment.this, appointment.getDate(), true).show(getHostActivity().getFragmentManager(), "dateTime");
            }
        });
        typeButton = (Button) root.findViewById(R.id.type_button);
        typeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The type picker reports the choice back through onTypeSelected.
                AppointmentTypeDialog.newInstance(AppointmentEditDialogFragment.this).show(getHostActivity().getFragmentManager(), "appointmentTypes");
            }
        });

        noteEditText = (EditText) root.findViewById(R.id.note_edit_text);
        noteEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Notes are copied into the appointment when focus leaves the field. A date or type
                // pick takes no focus, so those callbacks copy them before populateFields rewrites
                // the fields.
                if (!hasFocus) {
                    Editable editable = noteEditText.getText();
                    if (editable != null) {
                        appointment.setNotes(editable.toString());
                    } else {
                        appointment.setNotes(null);
                    }

                    hideKeyboard(view);
                }
            }
        });
    }

    public void hideKeyboard(View view) {
        // Hides the soft keyboard for the given view's window, passing no extra flags.
        InputMethodManager imm = (InputMethodManager)getHostActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onDateTimeSet(final Date date) {
        appointment.setDate(date);
        appointment.setNotes(noteEditText.getText().toString());
        // Redraws the date button with the new date, while the type and notes come back from the
        // appointment as just set.
        populateFields();
    }

    @Override
    public void onTypeSelected(final String type) {
        appointment.setType(type);
        appointment.setNotes(noteEditText.getText().toString());
        populateFields();
    }
}
