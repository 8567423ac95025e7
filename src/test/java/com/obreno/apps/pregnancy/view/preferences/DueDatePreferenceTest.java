/*
 * Robolectric tests drive a DueDatePreference through its own dialog view: setup attaches the
 * preference to a PreferenceManager, stores a starting date and builds the view. Each test then
 * changes widgets in that view, confirms with the positive button, and checks the stored string,
 * the summary and the shared PregnancyCalendar.
 */
package com.obreno.apps.pregnancy.view.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Switch;

import com.obreno.apps.pregnancy.format.PregnancyCalendar;
import com.obreno.apps.pregnancy.service.PreferenceStore;
import com.parkwayhealth.Maternity.R;

import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class DueDatePreferenceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private DueDatePreference preference;
    private View dialog;

    @Before
    public void openTheDialog() {
        preference = new DueDatePreference(context, Robolectric.buildAttributeSet().build());
        preference.setKey("pref_due_date");
        PreferenceManager manager = ReflectionHelpers.callConstructor(PreferenceManager.class,
                ClassParameter.from(Context.class, context));
        // onAttachedToHierarchy is protected, so reflection attaches the preference to the manager
        // as a preference screen would.
        ReflectionHelpers.callInstanceMethod(android.preference.Preference.class, preference, "onAttachedToHierarchy",
                ClassParameter.from(PreferenceManager.class, manager));
        // The date is stored before the dialog view is built, so the view opens on an existing
        // date.
        preference.setPersistedDate("2027.05.01");
        dialog = ReflectionHelpers.callInstanceMethod(preference, "onCreateDialogView");
    }

    /**
     * DatePicker months are zero-based, so a month of 5 means June.
     */
    private void pick(int year, int month, int day) {
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(year, month, day);
        // A null dialog is enough here because the preference takes the button code as the
        // confirmation.
        preference.onClick(null, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void aPickedDueDateIsPersistedAndFollowed() {
        pick(2027, 5, 10);
        assertEquals("2027.06.10", PreferenceStore.getInstance().getString(context, "pref_due_date"));
        assertEquals("June 10, 2027", preference.getSummary());
        // Week 0 starts 280 days before the due date: June 10, 2027 minus 40 weeks is September 3,
        // 2026 (month 8).
        assertEquals(new GregorianCalendar(2026, 8, 3).getTime(), PregnancyCalendar.getInstance().getDateOfWeek(0));
    }

    @Test
    public void aLastPeriodBecomesTheDueDateFortyWeeksOn() {
        dialog.findViewById(R.id.last_period_radio_button).performClick();
        // October 1, 2026 plus 280 days gives July 8, 2027.
        pick(2026, 9, 1);
        assertEquals("2027.07.08", PreferenceStore.getInstance().getString(context, "pref_due_date"));
    }

    @Test
    public void switchingOffClearsTheDate() {
        ((Switch) dialog.findViewById(R.id.due_date_switch)).setChecked(false);
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.due_date_layout).getVisibility());
        // Confirming with the switch off must clear the stored date, the summary and the current
        // week.
        preference.onClick(null, DialogInterface.BUTTON_POSITIVE);
        assertNull(preference.getSummary());
        assertNull(PreferenceStore.getInstance().getString(context, "pref_due_date"));
        assertNull(PregnancyCalendar.getInstance().getCurrentWeek());
    }
}
