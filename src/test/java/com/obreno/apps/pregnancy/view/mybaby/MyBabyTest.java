/*
 * Drives the My baby screen through the real main activity, started with the due date 137 days
 * away. The first test walks one week page's image, buttons, info bubble and view rebuild. The
 * second checks that the week picker and the home item move the week pager. The static selected
 * week on MyBabyFragment is shared between tests, so it is reset before each one; otherwise the
 * pager would open on a week a previous test left selected.
 */
package com.obreno.apps.pregnancy.view.mybaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obreno.apps.pregnancy.MainActivity;
import com.obreno.apps.pregnancy.Screens;
import com.parkwayhealth.Maternity.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyBabyTest {

    /**
     * Resets the static week selection so each test's pager opens on the current week and not on
     * one chosen in an earlier test.
     */
    @org.junit.Before
    public void noSelectedWeek() {
        MyBabyFragment.selectedWeek = null;
    }

    /**
     * Collects only the direct Button children of the page's layout, in child order, so index 0
     * and index 1 in the tests mean the first and second button drawn on the page.
     */
    private static List<Button> buttons(View page) {
        ViewGroup layout = page.findViewById(R.id.layout);
        List<Button> result = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof Button) {
                result.add((Button) layout.getChildAt(i));
            }
        }
        return result;
    }

    @Test
    public void theCurrentWeeksPageShowsItsImageButtonsAndBubble() {
        // With 137 days to go, the asserted values agree with a 280-day term: 280 − 137 = 143
        // days, which is 20 weeks and 3 days. That gives the title "Week 20" and the zero-based
        // pager item 19.
        MainActivity main = Screens.startWithDueIn(137);
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(43, pager.getAdapter().getCount());
        assertEquals(19, pager.getCurrentItem());
        assertEquals("Week 20", main.getActionBar().getTitle());
        assertEquals("Your baby is 20 weeks, 3 days", ((TextView) main.findViewById(R.id.infobar_text_view1)).getText());
        assertEquals("Trimester 2 \u2022 137 days to go", ((TextView) main.findViewById(R.id.infobar_text_view2)).getText().toString());

        MyBabyFragment myBaby = (MyBabyFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        BabyWeekFragment week20 = null;
        // The child fragment manager holds only the pages the pager keeps alive, so the week is
        // found by its week field and not by its list position.
        for (android.support.v4.app.Fragment f : myBaby.getChildFragmentManager().getFragments()) {
            if (((BabyWeekFragment) f).week == 20) {
                week20 = (BabyWeekFragment) f;
            }
        }
        View page = week20.getView();
        assertNotNull(((ImageView) page.findViewById(R.id.baby_image_view)).getDrawable());
        List<Button> buttons = buttons(page);
        assertEquals(2, buttons.size());
        assertEquals(View.VISIBLE, buttons.get(0).getVisibility());

        TextView bubble = page.findViewById(R.id.bubble_text_view);
        // The second button toggles the bubble with the trimester text, and the first button fills
        // it with the week text. Each pair of clicks opens the bubble and then closes it again.
        Screens.click(buttons.get(1));
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals("Trimester: second.", bubble.getText().toString());
        Screens.click(buttons.get(1));
        assertEquals(View.INVISIBLE, bubble.getVisibility());
        Screens.click(buttons.get(0));
        assertEquals("Your baby is 20 weeks along.", bubble.getText().toString());
        Screens.click(buttons.get(0));

        // A tap on the page itself hides the buttons, and a second tap shows them again.
        Screens.click(page);
        assertEquals(View.INVISIBLE, buttons.get(0).getVisibility());
        Screens.click(page);
        assertEquals(View.VISIBLE, buttons.get(0).getVisibility());

        // Detaching and reattaching rebuilds the fragment's view, so the page, bubble and buttons
        // are looked up again. The new bubble must open on the first tap and close on the second,
        // so the toggle state follows the fresh view.
        myBaby.getChildFragmentManager().beginTransaction().detach(week20).commitNow();
        myBaby.getChildFragmentManager().beginTransaction().attach(week20).commitNow();
        Screens.settle();
        page = week20.getView();
        bubble = page.findViewById(R.id.bubble_text_view);
        buttons = buttons(page);
        Screens.click(buttons.get(1));
        assertEquals(View.VISIBLE, bubble.getVisibility());
        Screens.click(buttons.get(1));
        assertEquals("a page's new view closes its bubble", View.INVISIBLE, bubble.getVisibility());
    }

    @Test
    public void theWeekPickerAndTodayMoveThePager() {
        MainActivity main = Screens.startWithDueIn(137);
        ViewPager pager = main.findViewById(R.id.pager);
        // The week picker is opened from the options menu, and its dialog fragment is found under
        // the tag "addAppointment". The week grid is the first child of the dialog's custom frame.
        org.robolectric.Shadows.shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.coverflow, 0);
        Screens.settle();
        android.app.Dialog picker = ((android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("addAppointment")).getDialog();
        android.widget.GridView weeks = (android.widget.GridView) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        assertEquals(43, weeks.getAdapter().getCount());
        // Clicking the action button of grid item 40 must move the pager to item 40. The home item
        // then brings it back to today's item 19.
        Screens.click(weeks.getAdapter().getView(40, null, weeks).findViewById(R.id.action_button));
        assertEquals(40, pager.getCurrentItem());
        org.robolectric.Shadows.shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.home, 0);
        Screens.settle();
        assertEquals(19, pager.getCurrentItem());
    }
}
