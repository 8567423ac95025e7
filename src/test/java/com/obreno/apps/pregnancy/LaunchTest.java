/*
 * Robolectric tests that walk the app's real screens with Screens: the first run from
 * LaunchActivity through the disclaimer and the welcome date picker to MainActivity, a returning
 * user's drawer sections, and the rate-us dialog's answers. firstRun returns the stored due date
 * so each variant can check how the picked date was used. rateUsAfterManyLaunches prepares the
 * preferences so that starting MainActivity shows the prompt, and returns its dialog.
 */
package com.obreno.apps.pregnancy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.ListView;

import com.obreno.apps.pregnancy.service.PreferenceStore;
import com.obreno.apps.pregnancy.view.doctorsays.DoctorSaysFragment;
import com.obreno.apps.pregnancy.view.hospital.HospitalServiceFragment;
import com.obreno.apps.pregnancy.view.more.DisclaimerActivity;
import com.obreno.apps.pregnancy.view.more.PagerMoreFragment;
import com.obreno.apps.pregnancy.view.more.ResetFragment;
import com.obreno.apps.pregnancy.view.mybaby.MyBabyFragment;
import com.obreno.apps.pregnancy.view.organizer.OrganizerFragment;
import com.obreno.apps.pregnancy.view.registration.SettingsFragment;
import com.obreno.apps.pregnancy.view.registration.WelcomeActivity;
import com.obreno.apps.pregnancy.view.tools.ToolsFragment;
import com.parkwayhealth.Maternity.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * lastPeriod switches the welcome screen to last-period input before the date is set; rotate
     * recreates the welcome activity after picking, so the stored date must survive recreation.
     */
    private static String firstRun(boolean lastPeriod, boolean rotate) {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        DisclaimerActivity disclaimer = Screens.follow(launch, DisclaimerActivity.class);
        Shadows.shadowOf(disclaimer).clickMenuItem(R.id.continue_item);
        // Robolectric records started intents without running them, so each next screen is built
        // from the recorded intent.
        android.content.Intent next = Shadows.shadowOf(disclaimer).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class, next).setup().visible();
        Screens.settle();
        WelcomeActivity welcome = controller.get();
        if (lastPeriod) {
            welcome.findViewById(R.id.last_period_radio_button).performClick();
        }
        DatePicker picker = welcome.findViewById(R.id.welcome_date_picker);
        // Calendar months are zero-based, so OCTOBER gives 2026.10.01 in the stored yyyy.MM.dd
        // form.
        picker.updateDate(2026, Calendar.OCTOBER, 1);
        if (rotate) {
            welcome = controller.recreate().get();
            Screens.settle();
        }
        // Fires the continue item through the options menu the activity built, as a tap on it
        // would.
        Shadows.shadowOf(welcome).getOptionsMenu().performIdentifierAction(R.id.continue_item, 0);
        Screens.follow(welcome, MainActivity.class);
        Context context = RuntimeEnvironment.getApplication();
        // The first run also records the first launch date that the rate-us rule reads.
        assertTrue(PreferenceStore.getInstance().contains(context, "pref_first_launch_date"));
        return PreferenceStore.getInstance().getString(context, "pref_due_date");
    }

    @Test
    public void firstRunStoresThePickedDueDate() {
        assertEquals("2026.10.01", firstRun(false, false));
    }

    @Test
    public void aRotationKeepsThePickedDate() {
        assertEquals("2026.10.01", firstRun(false, true));
    }

    @Test
    public void firstRunTurnsTheLastPeriodIntoTheDueDate() {
        // 2026.10.01 plus 280 days: 91 days to 31 December, then 189 more to 8 July 2027.
        assertEquals("2027.07.08", firstRun(true, false));
    }

    @Test
    public void returningLaunchShowsEverySection() {
        // 137 days to go is 280 - 137 = 143 days pregnant, which is week 20 with the week rounded
        // down.
        MainActivity main = Screens.startWithDueIn(137);
        ListView drawer = main.findViewById(R.id.left_drawer);
        assertEquals(8, drawer.getAdapter().getCount());
        Class<?>[] screens = {MyBabyFragment.class, DoctorSaysFragment.class, OrganizerFragment.class, ToolsFragment.class,
                HospitalServiceFragment.class, PagerMoreFragment.class, SettingsFragment.class, ResetFragment.class};
        // Walks from the last row down, so section 0 opens last and its title is the one checked
        // below; each tap replaces the fragment in content_frame.
        for (int i = 7; i >= 0; i--) {
            Screens.openSection(main, i);
            assertEquals(screens[i], main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
        }
        assertEquals("Week 20", main.getActionBar().getTitle());
    }

    private static android.app.AlertDialog rateUsAfterManyLaunches() {
        Context context = RuntimeEnvironment.getApplication();
        // Eight days back clears the seven-day wait.
        PreferenceStore.getInstance().putDate(context, "pref_first_launch_date",
                org.apache.commons.lang3.time.DateUtils.addDays(new java.util.Date(), -8));
        // The count is taken from the last prompt's stored count, so a second call in the same
        // test qualifies again after a prompt.
        PreferenceStore.getInstance().putInt(context, "pref_launch_count",
                PreferenceStore.getInstance().getInt(context, "pref_rate_us_count_at_last_prompt", 0) + 9);
        MainActivity main = Screens.startWithDueIn(137);
        android.app.DialogFragment rate = (android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("rateUs ");
        // Null when no prompt fragment is shown.
        return rate == null ? null : (android.app.AlertDialog) rate.getDialog();
    }

    @Test
    public void rateUsStoresTheAnswerAndOpensTheStore() {
        Context context = RuntimeEnvironment.getApplication();
        Screens.click(rateUsAfterManyLaunches().findViewById(R.id.rate_us_button));
        // The status is stored as the enum's ordinal.
        assertEquals(UpgradeManager.RateStatus.RATED.ordinal(), PreferenceStore.getInstance().getInt(context, "pref_rate_us_status", 0));
        assertEquals("market://details?id=com.parkwayhealth.Maternity",
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // Once answered, the same conditions bring no prompt.
        assertNull("no prompt after an answer", rateUsAfterManyLaunches());
    }

    @Test
    public void rateUsLaterStoresNothing() {
        Context context = RuntimeEnvironment.getApplication();
        Screens.click(rateUsAfterManyLaunches().findViewById(R.id.later_button));
        assertFalse(PreferenceStore.getInstance().contains(context, "pref_rate_us_status"));
        List<String> events = new ArrayList<>();
        // Analytics events are read back from log output under the FirebaseAnalytics tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            events.add(item.msg);
        }
        assertTrue(events.contains("event rate_us Bundle[{name=Later}]"));
        // The first log under the crash reporting tag shows it was started during launch.
        assertTrue("crash reporting started", ShadowLog.getLogsForTag("Fabric").get(0).msg.equals("started Crashlytics"));
        Screens.click(rateUsAfterManyLaunches().findViewById(R.id.no_button));
        // The No answer stores 2.
        assertEquals(2, PreferenceStore.getInstance().getInt(context, "pref_rate_us_status", 0));
    }
}
