/*
 * Checks PreferenceStore's reads and writes, its fallback to the default shared-preferences file,
 * and its day-only dates. It also checks that the event tracker's user properties and named events
 * appear in the analytics log. Robolectric's ShadowLog captures that log, so the tracker's output
 * can be checked as plain strings.
 */
package com.obreno.apps.pregnancy.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.obreno.apps.pregnancy.format.PregnancyCalendar;
import com.obreno.apps.pregnancy.model.Gender;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final PreferenceStore store = PreferenceStore.getInstance();

    @Test
    public void preferencesFallBackToTheDefaultFile() {
        // These values are written straight into the default preferences file, bypassing the
        // store. The reads that follow can only succeed through the fallback.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_baby_name", "Default").putBoolean("pref_weight_unit_metric", true).commit();
        assertEquals("Default", store.getString(context, "pref_baby_name"));
        assertTrue(store.getBoolean(context, "pref_weight_unit_metric"));
        assertTrue(store.contains(context, "pref_baby_name"));

        // putString writes to the app's own file. A value there takes precedence over the one in
        // the default file.
        store.putString(context, "pref_baby_name", "Mia");
        assertEquals("the app's own file wins", "Mia", store.getString(context, "pref_baby_name"));
        store.remove(context, "pref_baby_name");
        assertFalse("removing clears both files", store.contains(context, "pref_baby_name"));
        assertEquals("none", store.getString(context, "pref_baby_name", "none"));
    }

    @Test
    public void datesKeepTheDayOnly() {
        // putDate keeps only the day, so reading it back gives today at midnight.
        store.putDate(context, "pref_first_launch_date", new Date());
        assertEquals(DateUtils.truncate(new Date(), Calendar.DATE), store.getDate(context, "pref_first_launch_date", null));
        store.putString(context, "pref_first_launch_date", "not a date");
        // A stored value that cannot be parsed as a date makes getDate return the default it was
        // given.
        assertEquals(null, store.getDate(context, "pref_first_launch_date", null));
    }

    @Test
    public void trackerPropertiesReachTheAnalytics() {
        store.putString(context, "pref_baby_gender", String.valueOf(Gender.FEMALE.getCode()));
        // Putting the due date 140 days (20 weeks) ahead places the pregnancy at week 40 − 20 =
        // 20, in trimester 2. The logged properties below expect exactly those values.
        PregnancyCalendar.getInstance().setDueDate(DateUtils.addDays(DateUtils.truncate(new Date(), Calendar.DATE), 140));
        EventTracker tracker = FirebaseEventTracker.getInstance();
        tracker.setContext(context);
        tracker.trackWeekProperties();
        tracker.setFlag(EventTracker.UserProperty.KICK);
        tracker.trackNamedEvent("Rate", "rate_us");

        List<String> logged = new ArrayList<>();
        // The test depends on the tracker logging each property and event under this tag in the
        // form asserted below.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            logged.add(item.msg);
        }
        assertTrue(logged.toString(), logged.contains("property week=20"));
        assertTrue(logged.contains("property trimester=2"));
        assertTrue(logged.contains("property baby_gender=Female"));
        assertTrue(logged.contains("property kick_counter_user=1"));
        assertTrue(logged.contains("event rate_us Bundle[{name=Rate}]"));
    }
}
