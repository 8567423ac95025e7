/*
 * Tests PregnancyCalendar's day, week and trimester arithmetic, its week and age labels and gender
 * templates, and DurationFormatter's styles. The calendar is one shared instance, so noDueDate
 * clears the due date before each test. dueIn sets the context and a due date at midnight a given
 * number of days ahead; days pregnant are 280 minus the days until due.
 */
package com.obreno.apps.pregnancy.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obreno.apps.pregnancy.model.Gender;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FormatTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final PregnancyCalendar calendar = PregnancyCalendar.getInstance();

    /** A due date this many days from today. */
    private void dueIn(int days) {
        calendar.setContext(context);
        // Midnight keeps the count whole: dueIn(140) is 140 days pregnant, exactly week 20.
        calendar.setDueDate(DateUtils.addDays(DateUtils.truncate(new Date(), Calendar.DATE), days));
    }

    @Before
    public void noDueDate() {
        calendar.setDueDate(null);
    }

    @Test
    public void weekTrimesterAndDaysToGoFollowTheDueDate() {
        // With no due date, the derived values are null and the week is out of range.
        assertNull(calendar.getCurrentWeek());
        assertFalse(calendar.isWeekInRange());
        dueIn(140);
        assertEquals(Integer.valueOf(20), calendar.getCurrentWeek());
        assertEquals(Integer.valueOf(2), calendar.getTrimester());
        assertEquals(Integer.valueOf(140), calendar.getDaysUntilDue());
        assertTrue(calendar.isWeekInRange());
        calendar.setDueDate(DateUtils.addHours(DateUtils.addDays(DateUtils.truncate(new Date(), Calendar.DATE), 140), 15));
        assertEquals("a due date's time of day counts no part day", Integer.valueOf(140), calendar.getDaysPregnant());
        assertEquals(Integer.valueOf(20), calendar.getCurrentWeek());
        // 84 days pregnant is week 12, still trimester 1; the 189 days below are week 27,
        // trimester 3.
        dueIn(280 - 12 * 7);
        assertEquals(Integer.valueOf(1), calendar.getTrimester());
        dueIn(280 - 27 * 7);
        assertEquals(Integer.valueOf(3), calendar.getTrimester());
        // 301 days pregnant, 21 days past due, is week 43.
        dueIn(280 - 43 * 7);
        assertFalse("the last configured week is out of range", calendar.isWeekInRange());
    }

    @Test
    public void weekLabelsHaveGirlVariantsAndClampPastForty() {
        // Weeks 11 and 20 get the _f key for FEMALE but week 12 does not; 43 clamps to week40,
        // while 44 and 0 fall back to week1.
        assertEquals("week11_f", calendar.getWeekLabel(11, Gender.FEMALE));
        assertEquals("week20_f", calendar.getWeekLabel(20, Gender.FEMALE));
        assertEquals("week20", calendar.getWeekLabel(20, Gender.MALE));
        assertEquals("week12", calendar.getWeekLabel(12, Gender.FEMALE));
        assertEquals("week40", calendar.getWeekLabel(43, Gender.FEMALE));
        assertEquals("week1", calendar.getWeekLabel(44, Gender.UNKNOWN));
        assertEquals("week1", calendar.getWeekLabel(0, Gender.UNKNOWN));
    }

    @Test
    public void ageLabelPicksItsPluralKey() {
        // 140, 141, 143 and 2 days pregnant give 20w0d, 20w1d, 20w3d and 0w2d; a zero part is left
        // out, and one day is singular.
        dueIn(140);
        assertEquals("20 weeks", calendar.getAgeLabel());
        dueIn(139);
        assertEquals("20 weeks, 1 day", calendar.getAgeLabel());
        dueIn(137);
        assertEquals("20 weeks, 3 days", calendar.getAgeLabel());
        dueIn(278);
        assertEquals("2 days", calendar.getAgeLabel());
        // Without a name, the gender's word is used; with one, the name is used.
        assertEquals("Your girl is 2 days", calendar.getBabyDescription(null, Gender.FEMALE));
        assertEquals("Mia is 2 days", calendar.getBabyDescription("Mia", Gender.FEMALE));
    }

    @Test
    public void templatesTakeTheGendersOption() {
        // Braces choose by gender: the second option for MALE, the third for FEMALE; text without
        // braces is unchanged.
        assertEquals("Your boy grows", PregnancyCalendar.formatTemplate("Your {baby|boy|girl} grows", Gender.MALE));
        assertEquals("she and her", PregnancyCalendar.formatTemplate("{it|he|she} and {its|his|her}", Gender.FEMALE));
        assertEquals("no token", PregnancyCalendar.formatTemplate("no token", Gender.UNKNOWN));
    }

    @Test
    public void durationsFormatInEachStyle() {
        // 3725000 ms is 1 h 2 min 5 s; under an hour, the timer shows only minutes and seconds.
        assertEquals("01:02:05", DurationFormatter.formatTimer(3725000));
        assertEquals("00:05", DurationFormatter.formatTimer(5000));
        assertEquals("--", DurationFormatter.formatDefault(context, 0, 1));
        assertEquals("5 sec", DurationFormatter.formatDefault(context, 5000, 1));
        // Duration style shows hours to seconds; frequency style adds days, and 90061000 ms is
        // 86400 + 3600 + 60 + 1 seconds.
        assertEquals("1 hr 0 min 5 sec", DurationFormatter.formatWithStyle(context, 3605000, 1,
                DurationFormatter.DurationStyle.CONTRACTION_DURATION));
        assertEquals("1 dy 1 hr 1 min 1 sec", DurationFormatter.formatWithStyle(context, 90061000, 1,
                DurationFormatter.DurationStyle.CONTRACTION_FREQUENCY));
    }

    @Test
    public void aNegativeDurationFallsBackByStyle() {
        // Each field keeps the sign, so -3725000 gives -1 h, -2 min, -5 s. Timer pads every field
        // to two digits, duration style leaves hours unpadded, and frequency style shows seconds
        // after a leading space.
        assertEquals("-01:-02:-05", DurationFormatter.formatWithStyle(context, -3725000, 1,
                DurationFormatter.DurationStyle.TIMER));
        assertEquals(" -5 sec", DurationFormatter.formatWithStyle(context, -5000, 1,
                DurationFormatter.DurationStyle.CONTRACTION_FREQUENCY));
        assertEquals("-1:-02:-05", DurationFormatter.formatWithStyle(context, -3725000, 1,
                DurationFormatter.DurationStyle.CONTRACTION_DURATION));
    }
}
