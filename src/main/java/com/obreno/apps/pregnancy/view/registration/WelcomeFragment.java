/*
 * Runs the first-run welcome screen. The user picks either a due date or a last-period date and,
 * when the config enables it, the baby's gender. Each date the picker reports goes through
 * onDateChanged, which stores a due date in the shared UserProfile and converts a last-period date
 * through PregnancyCalendar when that mode is selected. The Continue menu item is enabled only
 * while the profile has a due date. Choosing it saves the profile, records the first launch and
 * starts MainActivity in a fresh task.
 */
package com.obreno.apps.pregnancy.view.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obreno.apps.pregnancy.MainActivity;
import com.obreno.apps.pregnancy.UpgradeManager;
import com.obreno.apps.pregnancy.format.PregnancyCalendar;
import com.obreno.apps.pregnancy.d.ConfigFactory;
import com.obreno.apps.pregnancy.model.Gender;
import com.obreno.apps.pregnancy.model.UserProfile;
import com.obreno.apps.pregnancy.service.PreferenceWriter;
import com.obreno.apps.pregnancy.view.BaseFragment;
import com.parkwayhealth.Maternity.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class WelcomeFragment extends BaseFragment implements DatePicker.OnDateChangedListener {
    private DatePicker datePicker;
    private RadioButton dueDateRadio;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private RadioButton unknownRadio;
    private MenuItem continueItem;
    /**
     * The singleton profile is shared with the rest of the app, so the values set here are what
     * submit saves.
     */
    UserProfile profile = UserProfile.getInstance();

    /**
     * Moves the picker to the default for the chosen mode: the calendar's latest date as a due
     * date, or the start date derived from it as a last-period date.
     */
    private void resetPicker(boolean isDueDateChecked) {
        PregnancyCalendar calendar = PregnancyCalendar.getInstance();
        Date latestDate = calendar.getLatestDate();
        Date startDate = calendar.getStartDate(latestDate);

        Calendar dateTime = Calendar.getInstance();
        if (isDueDateChecked) {
            dateTime.setTime(latestDate);
        } else {
            dateTime.setTime(startDate);
        }

        datePicker.clearFocus();
        // The profile is updated directly, so the change does not depend on the picker's listener
        // firing for the new date.
        onDateChanged(datePicker, dateTime.get(Calendar.YEAR),
                dateTime.get(Calendar.MONTH), dateTime.get(Calendar.DAY_OF_MONTH));
        datePicker.updateDate(dateTime.get(Calendar.YEAR),
                dateTime.get(Calendar.MONTH), dateTime.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        Calendar dateTime = new GregorianCalendar(year, month, day);
        // Without a due-date radio in the layout, picked dates are taken as due dates. Otherwise
        // an unchecked radio means the picked date is a last period, which is converted to a due
        // date.
        if (dueDateRadio != null && !dueDateRadio.isChecked()) {
            PregnancyCalendar calendar = PregnancyCalendar.getInstance();
            profile.setDueDate(calendar.getDueDateFrom(dateTime.getTime()));
        } else {
            profile.setDueDate(dateTime.getTime());
        }

        updateContinueItem();
    }

    boolean hasDate() {
        return profile.getDueDate() != null;
    }

    void submit() {
        Activity activity = getHostActivity();
        // A missing due date falls back to the calendar's latest date, so the saved profile has
        // one.
        if (profile.getDueDate() == null) {
            profile.setDueDate(PregnancyCalendar.getInstance().getLatestDate());
        }
        // PregnancyCalendar gets the final due date, and the same date is saved in the profile.
        PregnancyCalendar.getInstance().setDueDate(profile.getDueDate());

        new PreferenceWriter().saveProfile(profile, activity);
        UpgradeManager.getInstance().recordFirstLaunch(activity);
        Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
        // The flags clear the current task, so the new MainActivity is its only activity and Back
        // cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        ConfigFactory.getConfig().getEventTracker().logEvent("registration_complete");
    }

    void updateContinueItem() {
        if (continueItem != null) {
            // The menu item exists only after onCreateOptionsMenu, so date changes before then
            // skip this.
            continueItem.setEnabled(hasDate());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);

        datePicker = (DatePicker) view.findViewById(R.id.welcome_date_picker);
        Calendar dateTime = Calendar.getInstance();
        Date latestDate = PregnancyCalendar.getInstance().getLatestDate();
        // The profile is seeded with the latest date so Continue is usable before any pick. init
        // then shows that date and registers this fragment as the listener.
        profile.setDueDate(latestDate);
        dateTime.setTime(latestDate);
        datePicker.init(dateTime.get(Calendar.YEAR),
                dateTime.get(Calendar.MONTH),
                dateTime.get(Calendar.DAY_OF_MONTH), this);
        // Blocking descendant focus keeps the picker's fields from taking keyboard focus.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        dueDateRadio = (RadioButton) view.findViewById(R.id.due_date_radio_button);
        if (dueDateRadio != null) { // It might not even be there to click!
            dueDateRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetPicker(dueDateRadio.isChecked());
                }
            });
        }
        RadioButton lastPeriodRadio = (RadioButton) view.findViewById(R.id.last_period_radio_button);
        if (lastPeriodRadio != null) { // It might not even be there to click!
            lastPeriodRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetPicker(dueDateRadio.isChecked());
                }
            });
        }

        // The gender radios are wired only when the config enables them. Each one sets the profile
        // gender only if its click left it checked.
        if (ConfigFactory.getConfig().getConfig().isGenderEnabled()) {
            maleRadio = (RadioButton) view.findViewById(R.id.gender_male_radio_button);
            maleRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (maleRadio.isChecked()) {
                        profile.setBabyGender(Gender.MALE);
                    }
                }
            });
            femaleRadio = (RadioButton) view.findViewById(R.id.gender_female_radio_button);
            femaleRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (femaleRadio.isChecked()) {
                        profile.setBabyGender(Gender.FEMALE);
                    }
                }
            });
            unknownRadio = (RadioButton) view.findViewById(R.id.gender_unknown_radio_button);
            unknownRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (unknownRadio.isChecked()) {
                        profile.setBabyGender(Gender.UNKNOWN);
                    }
                }
            });
        } else {
            TextView genderTextView = (TextView) view.findViewById(R.id.gender_title_text_view);
            RadioGroup genderRadios = (RadioGroup) view.findViewById(R.id.gender_radio_group);
            // INVISIBLE hides the gender section but keeps its space in the layout.
            genderTextView.setVisibility(View.INVISIBLE);
            genderRadios.setVisibility(View.INVISIBLE);
        }

        setHasOptionsMenu(true);
        ConfigFactory.getConfig().getEventTracker().logEvent("registration_view");
        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A restored picker shows the date picked before the rotation, which the seed above
        // replaced in the profile, so the profile takes the picker's date again.
        if (savedInstanceState != null) {
            onDateChanged(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_disclaimer, menu);
        continueItem = menu.findItem(R.id.continue_item);
        updateContinueItem();
        continueItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                submit();
                // Returning false leaves the click unconsumed, so normal menu handling still runs
                // after submit.
                return false;
            }
        });
    }
}
