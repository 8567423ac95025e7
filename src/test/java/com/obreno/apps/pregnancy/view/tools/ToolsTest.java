/*
 * Covers the three tool pages of section 3 in the main activity: the weight tracker, the kick
 * counter and the contraction timer. Each test clears the stored weight, kick and contraction
 * records, then opens a fresh activity on the chosen tab through openTool. Input goes through real
 * buttons, dialog fragments looked up by tag, and list rows. The assertions read the displayed
 * text, the model's static lists and the XML-like text saved in preferences. Some steps wait in
 * real time, so timers and session timeouts can act.
 */
package com.obreno.apps.pregnancy.view.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obreno.apps.pregnancy.MainActivity;
import com.obreno.apps.pregnancy.Screens;
import com.obreno.apps.pregnancy.model.Contraction;
import com.obreno.apps.pregnancy.model.KickSession;
import com.obreno.apps.pregnancy.model.WeightEntry;
import com.obreno.apps.pregnancy.service.PreferenceStore;
import com.obreno.apps.pregnancy.view.ScaleScrollView;
import com.obreno.apps.pregnancy.view.WebViewActivity;
import com.parkwayhealth.Maternity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    private MainActivity main;

    /**
     * Empties the shared static record lists, so counts and positions in each test start from
     * nothing.
     */
    @Before
    public void clearRecords() {
        WeightEntry.clearEntries();
        KickSession.clearAll();
        Contraction.clearAll();
    }

    /**
     * Starts with the due date 137 days away, so entries fall in week 20. The assertion proves the
     * tab selection also moved the pager.
     */
    private void openTool(int tab) {
        main = Screens.startWithDueIn(137);
        Screens.openSection(main, 3);
        ActionBar bar = main.getActionBar();
        bar.selectTab(bar.getTabAt(tab));
        Screens.settle();
        assertEquals(tab, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }


    private AlertDialog dialog(String tag) {
        Screens.settle();
        return (AlertDialog) ((DialogFragment) main.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * The ruler is set in tenths, for example 655 ticks is 65.5. The dialog tag depends on whether
     * the add button or an edit opened it.
     */
    private void weighIn(int id, int tenths) {
        Screens.click(main.findViewById(id));
        AlertDialog scale = dialog(id == R.id.add_weight_button ? "addWeight" : "editWeight");
        ((ScaleScrollView) scale.findViewById(R.id.scroll_view)).setCurrentTicks(tenths);
        scale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void weightsAreTrackedEditedAndDeleted() {
        // The metric unit is set before the activity starts, so weights read in kilograms.
        PreferenceStore.getInstance().putBoolean(org.robolectric.RuntimeEnvironment.getApplication(), "pref_weight_unit_metric", true);
        openTool(0);
        assertEquals("Add starting weight", text(main.getWindow().getDecorView(), R.id.add_weight_button));
        weighIn(R.id.add_weight_button, 655);
        assertEquals("Add weight", text(main.getWindow().getDecorView(), R.id.add_weight_button));
        // Backdating the starting entry by seven days makes the next weigh-in a later record: 67.2
        // − 65.5 gives the "+1.7" change on its row.
        WeightEntry.getEntries().get(0).setDate(new java.util.Date(System.currentTimeMillis() - 7 * 24 * 3600 * 1000L));
        weighIn(R.id.add_weight_button, 672);
        // A third weigh-in at 68.1 goes through the date dialog and is then cancelled. The ruler's
        // value must still show after the date pick, and the negative button discards the entry.
        Screens.click(main.findViewById(R.id.add_weight_button));
        AlertDialog scale = dialog("addWeight");
        ((ScaleScrollView) scale.findViewById(R.id.scroll_view)).setCurrentTicks(681);
        Screens.click(scale.findViewById(R.id.date_time_button));
        dialog("dateTime").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertEquals("a picked date keeps the ruler's weight shown", "68.1", text(scale.getWindow().getDecorView(), R.id.weight_text_view));
        scale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.settle();

        // Starting and current weights are the first and the newest of the two saved entries.
        // Adapter position 1 is the newest row, labelled week 20.
        assertEquals("65.5", text(main.getWindow().getDecorView(), R.id.starting_weight_text_view));
        assertEquals("67.2", text(main.getWindow().getDecorView(), R.id.current_weight_text_view));
        ListView rows = Screens.page(main, WeightTrackerFragment.class).getView().findViewById(R.id.list_view);
        android.view.View newest = rows.getAdapter().getView(1, null, rows);
        assertEquals("+1.7", text(newest, R.id.change_text_view));
        assertEquals("W20", text(newest, R.id.week_text_view));

        // Position 2 is the starting entry. Moving it to 640 ticks shows "64" as the start, so the
        // mail's change is 67.2 − 64.0 = +3.2 kg.
        rows.performItemClick(null, 2, 1);
        AlertDialog edit = dialog("editWeight");
        ((ScaleScrollView) edit.findViewById(R.id.scroll_view)).setCurrentTicks(640);
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertEquals("64", text(main.getWindow().getDecorView(), R.id.starting_weight_text_view));
        assertEquals("kg", text(edit.getWindow().getDecorView(), R.id.weight_unit_text_view));

        Shadows.shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.email, 0);
        Intent mail = Shadows.shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(": 67.2 kg (+3.2 kg)"));

        // Deleting row 1 removes the newest entry, leaving only the edited 64.0 record in the
        // saved preference.
        Screens.deleteRows(rows, 1);
        assertEquals(1, WeightEntry.getEntries().size());
        assertTrue(PreferenceStore.getInstance().getString(main, "pref_weight_records").contains("<real>64.0</real>"));
    }

    @Test
    public void aKickSessionEndsAtTenKicks() {
        openTool(1);
        android.view.View counter = Screens.page(main, KickCounterFragment.class).getView();
        // Nine kicks keep the session open; the tenth ends it, resets the count to 0 and vibrates
        // for 500 ms.
        for (int i = 0; i < 9; i++) {
            Screens.click(counter.findViewById(R.id.kick_button));
        }
        assertEquals("9", text(counter, R.id.kicks_text_view));
        assertNotNull(KickSession.getActiveSession());
        Screens.click(counter.findViewById(R.id.kick_button));
        assertEquals("0", text(counter, R.id.kicks_text_view));
        assertEquals(null, KickSession.getActiveSession());
        assertEquals(500, Shadows.shadowOf((android.os.Vibrator) main.getSystemService(android.content.Context.VIBRATOR_SERVICE)).getMilliseconds());
        ListView rows = counter.findViewById(R.id.list_view);
        // Row 1 of the history is the finished session, with its ten kicks also in the saved
        // records.
        assertEquals("10", text(rows.getAdapter().getView(1, null, rows), R.id.kicks_text_view));
        assertTrue(PreferenceStore.getInstance().getString(main, "pref_kick_counter_records").contains("<integer>10</integer>"));

        // The info item opens WebViewActivity, passing the raw resource to show in the "resource"
        // extra.
        Shadows.shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.info, 0);
        Intent info = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(R.raw.kick_counter_info, info.getIntExtra("resource", 0));
        Screens.deleteRows(rows, 1);
        assertEquals(0, KickSession.getCompletedSessions().size());
    }

    @Test
    public void anOpenSessionResumesAndEndsAfterTwoHours() throws Exception {
        // Stores a session that started three hours ago and is still open, with 3 kicks, in the
        // plist format the kick records are saved in.
        long started = System.currentTimeMillis() / 1000 - 3 * 3600;
        PreferenceStore.getInstance().putString(org.robolectric.RuntimeEnvironment.getApplication(), "pref_kick_counter_records",
                "<plist version=\"1.0\"><array><dict><key>startDate</key><date>"
                        + java.time.Instant.ofEpochSecond(started) + "</date><key>kicks</key><integer>3</integer></dict></array></plist>");
        openTool(1);
        // Waits up to 20 × 100 ms of real time, settling each time, for the opened page to close
        // the stale session.
        for (int i = 0; i < 20 && KickSession.getActiveSession() != null; i++) {
            Thread.sleep(100);
            Screens.settle();
        }
        assertEquals(null, KickSession.getActiveSession());
        KickSession ended = KickSession.getCompletedSessions().get(0);
        assertEquals(3, ended.getKicks());
        // The closed session keeps its kicks, but its duration is capped at two hours, not the
        // three that have passed.
        assertEquals("ends two hours after its start", 2 * 3600 * 1000L, ended.getDurationMillis());
    }

    @Test
    public void contractionsAreTimedWithTheirFrequency() throws Exception {
        openTool(2);
        android.view.View timer = Screens.page(main, ContractionTimerFragment.class).getView();
        ToggleButton toggle = timer.findViewById(R.id.timer_toggle_button);
        // Each contraction runs for about 1.1 s of real time, so the running timer reads under ten
        // seconds as "00:0".
        for (int i = 0; i < 2; i++) {
            Screens.click(toggle);
            Thread.sleep(1100);
            Screens.settle();
            assertTrue(text(timer, R.id.timer_text_view).startsWith("00:0"));
            Screens.click(toggle);
        }
        ListView rows = Screens.page(main, ContractionTimerFragment.class).getView().findViewById(R.id.list_view);
        // The list has one row more than the two contractions. Row 1 is the newest and has a
        // frequency; row 2, the oldest, has no earlier one and shows "--".
        assertEquals(2, rows.getAdapter().getCount() - 1);
        assertTrue(text(rows.getAdapter().getView(1, null, rows), R.id.duration_text_view).matches("\\d sec"));
        assertTrue(text(rows.getAdapter().getView(1, null, rows), R.id.frequency_text_view).matches("\\d sec"));
        assertEquals("--", text(rows.getAdapter().getView(2, null, rows), R.id.frequency_text_view));
        assertTrue(PreferenceStore.getInstance().getString(main, "pref_contraction_records").contains("endDate"));
        // Deleting row 2 removes the oldest contraction, leaving one completed.
        Screens.deleteRows(rows, 2);
        assertEquals(1, Contraction.getCompleted().size());

        // A third contraction is started, and the test leaves the section and returns. Its toggle
        // must still be on, showing that the running contraction resumed.
        Screens.click(toggle);
        Screens.openSection(main, 0);
        Screens.openSection(main, 3);
        main.getActionBar().selectTab(main.getActionBar().getTabAt(2));
        Screens.settle();
        assertTrue("a running contraction resumes", ((ToggleButton) Screens.page(main, ContractionTimerFragment.class).getView()
                .findViewById(R.id.timer_toggle_button)).isChecked());
    }
}
