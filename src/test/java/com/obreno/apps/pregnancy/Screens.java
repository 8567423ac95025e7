/*
 * Test helpers that move through the app as a user would: start the activity another one launched,
 * tap views and drawer rows, and check and delete list rows. Every action ends with settle, so
 * callers see the screen after its pending work has run.
 */
package com.obreno.apps.pregnancy;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app as its users do and follows the screens it opens. */
public final class Screens {

    private Screens() {
    }

    /**
     * Fails unless the next recorded intent targets expected, then creates, starts, resumes and
     * shows that activity with that intent.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Reading the next started intent also removes it, so each recorded start is followed
        // once.
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, next).setup().visible().get();
        settle();
        return activity;
    }

    /** A returning user whose due date is this many days away: the launch opens the main screen. */
    public static MainActivity startWithDueIn(int days) {
        Context context = RuntimeEnvironment.getApplication();
        // Truncating to midnight keeps the count whole, so 137 days ahead is 137 full days.
        Date due = DateUtils.addDays(DateUtils.truncate(new Date(), Calendar.DATE), days);
        // Written straight to the user_preferences file in the yyyy.MM.dd form the app stores;
        // commit finishes before the launch reads it.
        context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit()
                .putString("pref_due_date", new java.text.SimpleDateFormat("yyyy.MM.dd").format(due)).commit();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        return follow(launch, MainActivity.class);
    }

    /** The shown pager page of this type: organizer and tools pages live in the activity's fragments. */
    public static <T> T page(android.support.v4.app.FragmentActivity activity, Class<T> type) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // isMenuVisible singles out the pager's shown page, since neighbouring pages of the
            // same type are attached too.
            if (type.isInstance(f) && f.isMenuVisible()) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Opens a drawer section as a tap on its row does. */
    public static void openSection(MainActivity main, int position) {
        android.widget.ListView drawer = main.findViewById(com.parkwayhealth.Maternity.R.id.left_drawer);
        // A real row view goes to the click listener with the row as position and id, as a tap
        // would give.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        settle();
    }

    public static void click(View view) {
        view.performClick();
        settle();
    }

    /** Checks these rows of a multi-select list and taps the delete action, as a long press does. */
    public static void deleteRows(android.widget.AbsListView list, int... positions) {
        for (int position : positions) {
            list.setItemChecked(position, true);
        }
        // The list's private multi-choice callback and its current action mode are read by
        // reflection, and the delete item is sent to the callback directly.
        android.widget.AbsListView.MultiChoiceModeListener modeListener =
                org.robolectric.util.ReflectionHelpers.getField(list, "mMultiChoiceModeCallback");
        android.view.ActionMode mode = org.robolectric.util.ReflectionHelpers.getField(list, "mChoiceActionMode");
        modeListener.onActionItemClicked(mode, new org.robolectric.fakes.RoboMenuItem(com.parkwayhealth.Maternity.R.id.delete_row_item));
        settle();
    }

    /** Runs the main looper past pending layouts and animations. */
    public static void settle() {
        // Advancing the clock two seconds runs delayed steps; the second call runs what those
        // steps posted.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
    }
}
