/*
 * Checks the Doctor says screen in weekly and daily mode: how its pager pages are counted and
 * positioned, how a tip's question is added and kept, the "Learn more" link, email sharing, the
 * home action and the timeline. The fragment keeps its view mode and selected week in static
 * fields, so setup resets them, empties the to-do stores, and opens the screen with the due date
 * 137 days away.
 */
package com.obreno.apps.pregnancy.view.doctorsays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obreno.apps.pregnancy.MainActivity;
import com.obreno.apps.pregnancy.Screens;
import com.obreno.apps.pregnancy.format.PregnancyCalendar;
import com.obreno.apps.pregnancy.model.Frequency;
import com.obreno.apps.pregnancy.model.TodoStore;
import com.obreno.apps.pregnancy.service.PreferenceStore;
import com.obreno.apps.pregnancy.view.WebViewActivity;
import com.parkwayhealth.Maternity.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class DoctorSaysTest {

    private MainActivity main;

    @Before
    public void openDoctorSays() {
        // These static fields outlive a single test, so every test starts in weekly mode with no
        // week chosen.
        DoctorSaysFragment.viewMode = Frequency.WEEKLY;
        DoctorSaysFragment.currentWeek = null;
        TodoStore.clearAll();
        main = Screens.startWithDueIn(137);
        Screens.openSection(main, 1);
    }

    private DoctorSaysFragment screen() {
        return (DoctorSaysFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Only pages the pager has already created are child fragments, so asking for a week that is
     * not loaded fails with an AssertionError.
     */
    private ListView pageFor(int week) {
        for (android.support.v4.app.Fragment f : screen().getChildFragmentManager().getFragments()) {
            if (((DoctorSaysPageFragment) f).weekNumber == week) {
                return f.getView().findViewById(R.id.list_view);
            }
        }
        throw new AssertionError("no page for week " + week);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void weeklyTipsAddTheirQuestionOnce() {
        ViewPager pager = main.findViewById(R.id.pager);
        // Weekly mode has 43 pages and page index = week − 1, so the current week 20 is at index
        // 19.
        assertEquals(43, pager.getAdapter().getCount());
        assertEquals(19, pager.getCurrentItem());
        ListView week20 = pageFor(20);
        assertEquals(2, week20.getAdapter().getCount());
        Button add = row(week20, 1).findViewById(R.id.action_button);
        assertEquals("Add to my doctor questions: Week 20: ask about check-ups", add.getText().toString());
        Screens.click(add);
        assertFalse(add.isEnabled());
        assertTrue(TodoStore.forType(TodoStore.ListType.APPOINTMENT_QUESTIONS).hasSource("w20-2"));
        // The added question is also written to the preferences at once. That is what lets it
        // survive the in-memory clear below.
        assertTrue(PreferenceStore.getInstance().getString(main, "pref_appointment_questions").contains("w20-2"));

        TodoStore.clearAll();
        Screens.openSection(main, 1);
        // The in-memory store was emptied, so the disabled button can only come from the list
        // reloaded from preferences.
        assertFalse("still added after a reload", ((Button) row(pageFor(20), 1).findViewById(R.id.action_button)).isEnabled());
        View added = row(pageFor(20), 1);
        // The row from week 20, whose button is disabled, is passed to week 21 as the view to
        // reuse. The adapter must therefore reset the button state on every bind.
        Button recycled = pageFor(21).getAdapter().getView(1, added, pageFor(21)).findViewById(R.id.action_button);
        assertTrue("a recycled row shows a tip not yet added as addable", recycled.isEnabled());
    }

    @Test
    public void learnMoreOpensTheTipsPage() {
        TextView content = row(pageFor(20), 1).findViewById(R.id.content_text_view);
        Spanned text = (Spanned) content.getText();
        assertTrue(text.toString().endsWith("Learn more\n"));
        // The first clickable span must cover exactly the "Learn more" text that ends the tip.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("Learn more", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        link.onClick(content);
        Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(R.raw.medications_and_treatments, opened.getIntExtra("resource", 0));
    }

    @Test
    public void dailyTipsRunFromWeekThreeAndCutTheCurrentWeek() {
        screen().onWeekSelected(30);
        Screens.settle();
        main.getActionBar().setSelectedNavigationItem(1);
        Screens.settle();
        ViewPager pager = main.findViewById(R.id.pager);
        // Daily mode runs from week 3 up to the current week 20, which makes 18 pages with index =
        // week − 3. The selected week 30 lies beyond them, so the pager falls back to the last
        // page, index 17.
        assertEquals(18, pager.getAdapter().getCount());
        assertEquals("week 30 is past the daily pages: back to week 20", 17, pager.getCurrentItem());
        assertEquals("3 days into week 20: 7 - 3 - 1 tips are still to come", 4, pageFor(20).getAdapter().getCount());
        // A full week before the current one shows all seven daily tips. The current week's page
        // is cut short.
        assertEquals(7, pageFor(19).getAdapter().getCount());

        // Moving the due date 35 days (5 weeks) earlier moves the current week from 20 to 25.
        // Daily pages then run from week 3 to 25, which is 23 pages, and the last is at index 22.
        java.util.Date due = org.apache.commons.lang3.time.DateUtils.addDays(PregnancyCalendar.getInstance().getDateOfWeek(40), -35);
        PregnancyCalendar.getInstance().setDueDate(due);
        PreferenceStore.getInstance().putString(main, "pref_due_date", PregnancyCalendar.dateFormat.format(due));
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming makes the activity read the new due date and rebuild the pages.
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
        Screens.settle();
        assertEquals("a new due date gives the daily pages of its week", 23, pager.getAdapter().getCount());
        assertEquals(22, pager.getCurrentItem());

        screen().onWeekSelected(3);
        Screens.settle();
        // Week 3 is the first daily page.
        assertEquals(0, pager.getCurrentItem());
        screen().onWeekSelected(19);
        Screens.settle();
        main.getActionBar().setSelectedNavigationItem(0);
        Screens.settle();
        // Back in weekly mode, week 19 is at index 19 − 1 = 18 and stays selected in the static
        // currentWeek.
        assertEquals(43, pager.getAdapter().getCount());
        assertEquals("back in weekly, week 19 stays shown", 18, pager.getCurrentItem());
        assertEquals(19, DoctorSaysFragment.currentWeek.intValue());
    }

    @Test
    public void emailAndTodayAndTheTimeline() {
        screen().onWeekSelected(5);
        Screens.settle();
        Shadows.shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.email, 0);
        Intent chooser = Shadows.shadowOf(main).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The subject and body describe the selected week 5, not the current week.
        assertEquals("Doctor says: week 5", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("- You are in week 5, in the first trimester. Your baby keeps growing."));

        // The home action jumps back to the current week 20, at index 19.
        Shadows.shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.home, 0);
        Screens.settle();
        assertEquals(19, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());

        Screens.click(main.findViewById(R.id.timeline_button));
        TimelineActivity timeline = Screens.follow(main, TimelineActivity.class);
        LinearLayout weeks = timeline.findViewById(R.id.weeks_layout);
        assertEquals(40, weeks.getChildCount());
        View week20 = weeks.getChildAt(19);
        assertEquals("Week 20", ((TextView) week20.findViewById(R.id.week_text_view)).getText().toString());
        // Only the current week's row shows the marker. It is INVISIBLE elsewhere, not GONE, so
        // every row keeps the same layout.
        assertEquals(View.VISIBLE, week20.findViewById(R.id.current_week_view).getVisibility());
        assertEquals(View.INVISIBLE, weeks.getChildAt(20).findViewById(R.id.current_week_view).getVisibility());
    }
}
