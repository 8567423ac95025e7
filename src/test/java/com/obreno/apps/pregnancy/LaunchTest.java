package com.obreno.apps.pregnancy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.obreno.apps.pregnancy.service.PreferenceStore;
import com.obreno.apps.pregnancy.view.more.DisclaimerActivity;
import com.obreno.apps.pregnancy.view.registration.WelcomeActivity;
import com.parkwayhealth.Maternity.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static String firstRun(boolean lastPeriod) {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        DisclaimerActivity disclaimer = follow(launch, DisclaimerActivity.class);
        Shadows.shadowOf(disclaimer).clickMenuItem(R.id.continue_item);
        WelcomeActivity welcome = follow(disclaimer, WelcomeActivity.class);
        if (lastPeriod) {
            welcome.findViewById(R.id.last_period_radio_button).performClick();
        }
        DatePicker picker = welcome.findViewById(R.id.welcome_date_picker);
        picker.updateDate(2026, Calendar.OCTOBER, 1);
        Shadows.shadowOf(welcome).getOptionsMenu().performIdentifierAction(R.id.continue_item, 0);
        follow(welcome, MainActivity.class);
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(PreferenceStore.getInstance().contains(context, "pref_first_launch_date"));
        return PreferenceStore.getInstance().getString(context, "pref_due_date");
    }

    @Test
    public void firstRunStoresThePickedDueDate() {
        assertEquals("2026.10.01", firstRun(false));
    }

    @Test
    public void firstRunTurnsTheLastPeriodIntoTheDueDate() {
        assertEquals("2027.07.08", firstRun(true));
    }

    @Test
    public void returningLaunchShowsEverySection() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit()
                .putString("pref_due_date", "2027.05.01").commit();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MainActivity main = follow(launch, MainActivity.class);
        ListView drawer = main.findViewById(R.id.left_drawer);
        assertEquals(8, drawer.getAdapter().getCount());
        for (int i = 0; i < 8; i++) {
            main.selectItem(i);
            ShadowLooper.idleMainLooper();
            assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.content_frame));
            System.out.println("section " + i + ": " + main.getActionBar().getTitle());
        }
    }
}
