/*
 * Drives the Hospital services, More, Settings and Reset screens through MainActivity and checks
 * what each row starts, saves or clears. The tests use the shared Screens helpers to start the
 * activity and open a drawer section. Started intents are read from the Robolectric shadow,
 * analytics events from the captured log, and dialogs through their fragment tags. Some tests
 * reach into internal fields by reflection to reset cached state or inspect what was loaded.
 */
package com.obreno.apps.pregnancy.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.obreno.apps.pregnancy.MainActivity;
import com.obreno.apps.pregnancy.Screens;
import com.obreno.apps.pregnancy.format.PregnancyCalendar;
import com.obreno.apps.pregnancy.model.TodoItem;
import com.obreno.apps.pregnancy.model.UserProfile;
import com.obreno.apps.pregnancy.model.TodoStore;
import com.obreno.apps.pregnancy.model.WeightEntry;
import com.obreno.apps.pregnancy.service.PreferenceStore;
import com.obreno.apps.pregnancy.view.registration.FieldEditFragment;
import com.obreno.apps.pregnancy.view.registration.PickerFragment;
import com.obreno.apps.pregnancy.view.registration.RegistrationAttribute;
import com.obreno.apps.pregnancy.view.registration.TextEditFragment;
import com.parkwayhealth.Maternity.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Hospital services, More, Settings and Reset, each reached from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

    private final PreferenceStore store = PreferenceStore.getInstance();

    /**
     * Gathers the messages logged under the analytics tag so far, so a test can check that an
     * event was sent.
     */
    private static List<String> analytics() {
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            logged.add(item.msg);
        }
        return logged;
    }

    /**
     * performItemClick calls the list's listener directly, even for rows the list would not let a
     * finger act on. The returned intent is taken off the shadow's queue, so each call sees only
     * the activity started by its own tap.
     */
    private static Intent tapRow(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.list_view);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    /**
     * Settling first lets the fragment transaction that shows the dialog commit. Without it, the
     * lookup by tag would find nothing.
     */
    private static AlertDialog dialog(MainActivity main, String tag) {
        Screens.settle();
        return (AlertDialog) ((DialogFragment) main.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void hospitalServicesOpenEachKindOfRow() {
        MainActivity main = Screens.startWithDueIn(137);
        Screens.openSection(main, 4);
        assertTrue(analytics().contains("event hospital_support_services"));
        ListView list = main.findViewById(R.id.list_view);
        // Three rows, one of each kind: a bundled page, a web address, and a PDF opened with
        // ACTION_VIEW.
        assertEquals(3, list.getAdapter().getCount());

        Intent page = tapRow(main, 0);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(R.raw.medications_and_treatments, page.getIntExtra("resource", 0));
        assertEquals("http://localhost/", tapRow(main, 1).getStringExtra("url"));
        Intent pdf = tapRow(main, 2);
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("http://localhost/birth-plan.pdf", pdf.getDataString());
        assertTrue(analytics().contains("event hospital_birth_plan"));
    }

    @Test
    public void moreRowsSegueMailAndLink() {
        MainActivity main = Screens.startWithDueIn(137);
        Screens.openSection(main, 5);
        ListView list = main.findViewById(R.id.list_view);
        assertEquals(8, list.getAdapter().getCount());
        // View type 0 marks headers and type 1 marks rows. Position 4 is the "Share" header, which
        // starts the second section.
        assertEquals(0, list.getAdapter().getItemViewType(0));
        assertEquals(1, list.getAdapter().getItemViewType(3));
        assertEquals(0, list.getAdapter().getItemViewType(4));
        assertEquals("Share", ((TextView) list.getAdapter().getView(4, null, list).findViewById(R.id.title_text_view)).getText());

        // A real touch is used here instead of tapRow, because the list's touch handling skips a
        // header row that performItemClick would still pass on.
        touch(list, 0);
        assertNull("a header is no row to act on", Shadows.shadowOf(main).getNextStartedActivity());
        touch(list, 1);
        Intent about = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("About this app", about.getStringExtra("title"));
        assertEquals(R.raw.about_target, about.getIntExtra("resource", 0));
        Intent website = tapRow(main, 3);
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("http://localhost/", website.getDataString());
        // Feedback and sharing are wrapped in a chooser, so the mail intent is read from its
        // EXTRA_INTENT.
        Intent feedback = tapRow(main, 5).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@partner-four.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Intent tell = tapRow(main, 6).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(tell.getStringExtra(Intent.EXTRA_TEXT).startsWith("I use this app"));
        assertEquals("market://details?id=com.parkwayhealth.Maternity", tapRow(main, 7).getDataString());
        assertTrue(analytics().contains("event more_rate_us"));

        Shadows.shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.disclaimer_item, 0);
        assertEquals(R.raw.disclaimer, Shadows.shadowOf(main).getNextStartedActivity().getIntExtra("resource", 0));
    }

    /** A finger's tap on the shown row: the list checks the row before it calls its listener. */
    private static void touch(ListView list, int position) {
        View row = list.getChildAt(position);
        // The tap lands at the vertical middle of the row, 10 pixels in from the left edge.
        float y = row.getTop() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        // The finger lifts 50 ms after it goes down, well under the long-press timeout, so the
        // list treats it as a click.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        // The list posts the click rather than running it at once, so the queue is settled before
        // the caller checks for a started activity.
        Screens.settle();
    }

    @Test
    public void moreLeavesOutRowsHiddenOnAndroid() throws Exception {
        // Section is not visible from this package, so it is loaded by name and driven through
        // reflection.
        Class<?> sections = Class.forName("com.obreno.apps.pregnancy.view.more.Section");
        MainActivity main = Screens.startWithDueIn(137);
        // A single More row, with a %s slot where extra keys such as the hide flag are inserted.
        String row = "<dict><key>title</key><string>more.about</string><key>type</key><string>segue</string><key>segue</key><string>about</string>%s</dict>";
        String hidden = String.format(row, "<key>hideInAndroid</key><true/>");
        String plist = "<plist><array><dict><key>title</key><string>more.section-about</string><key>rows</key><array>"
                + String.format(row, "") + hidden + "</array></dict><dict><key>title</key><string>more.section-share</string>"
                + "<key>rows</key><array>" + hidden + "</array></dict></array></plist>";
        // Clearing the static cache makes loadSections parse this plist. Clearing it again
        // afterwards makes later tests load the bundled sections again.
        ReflectionHelpers.setStaticField(sections, "sections", null);
        ReflectionHelpers.callStaticMethod(sections, "loadSections", ClassParameter.from(Context.class, main),
                ClassParameter.from(java.io.InputStream.class, new java.io.ByteArrayInputStream(plist.getBytes("UTF-8"))));
        Screens.openSection(main, 5);
        ReflectionHelpers.setStaticField(sections, "sections", null);
        // This expects two lines: the first header and its one visible row. The second section
        // holds only hidden rows, so its header is dropped too.
        assertEquals("a hidden row, and a section of hidden rows only, are left out", 2, ((ListView) main.findViewById(R.id.list_view)).getAdapter().getCount());
    }

    @Test
    public void settingsSaveEachEditAtOnce() {
        MainActivity main = Screens.startWithDueIn(137);
        Screens.openSection(main, 6);
        ListView list = main.findViewById(R.id.list_view);
        // Row 4 shows the app version under its title.
        assertEquals("1.0 (1)", ((TextView) list.getAdapter().getView(4, null, list).findViewById(R.id.desc_text_view)).getText());
        // The switch row needs its own view type, so a plain row is never handed to it as a
        // recycled view, and the reverse.
        assertTrue("the switch row is recycled only as a switch row", list.getAdapter().getItemViewType(3) != list.getAdapter().getItemViewType(4)
                && list.getAdapter().getItemViewType(4) == list.getAdapter().getItemViewType(0));

        tapRow(main, 0);
        AlertDialog date = dialog(main, "editDueDate");
        DatePicker picker = date.findViewById(R.id.date_picker);
        // The month is zero-based, so 0 is January.
        picker.updateDate(2030, 0, 1);
        Screens.click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("2030.01.01", store.getString(main, "pref_due_date"));
        // Week 0 starts 40 weeks before the due date, so the calendar must move as soon as the new
        // date is saved.
        assertEquals("the calendar follows the new due date", org.apache.commons.lang3.time.DateUtils.addWeeks(
                new java.util.GregorianCalendar(2030, 0, 1).getTime(), -40), PregnancyCalendar.getInstance().getDateOfWeek(0));

        tapRow(main, 1);
        AlertDialog name = dialog(main, "editText");
        ((EditText) name.findViewById(R.id.edit_text)).setText("Mia");
        Screens.click(name.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Mia", store.getString(main, "pref_baby_name"));

        tapRow(main, 2);
        AlertDialog gender = dialog(main, "editGender");
        gender.findViewById(R.id.gender_female_radio_button).performClick();
        Screens.click(gender.getButton(DialogInterface.BUTTON_POSITIVE));
        // Choosing the female button is saved as "1".
        assertEquals("1", store.getString(main, "pref_baby_gender"));
    }

    @Test
    public void registrationEditorsRebuildFromTheirArguments() {
        MainActivity main = Screens.startWithDueIn(137);
        FieldEditFragment.ResultListener listener = () -> { };
        // Fragment.instantiate rebuilds the fragment from its arguments alone, as happens after a
        // rotation. The listener passed here never reaches the rebuilt copy, so the choices have
        // to come from the arguments.
        DialogFragment picker = PickerFragment.newInstance(listener, RegistrationAttribute.INSURANCE, UserProfile.getInstance(), R.array.insurance);
        ((DialogFragment) android.app.Fragment.instantiate(main, PickerFragment.class.getName(), picker.getArguments()))
                .show(main.getFragmentManager(), "picker");
        ListView choices = dialog(main, "picker").findViewById(R.id.list_view);
        assertEquals("a picker rebuilt as after a rotation keeps its choices",
                main.getResources().getStringArray(R.array.insurance).length, choices.getAdapter().getCount());

        TextEditFragment.newInstance(listener, RegistrationAttribute.EMAIL, UserProfile.getInstance()).show(main.getFragmentManager(), "email");
        EditText email = dialog(main, "email").findViewById(R.id.edit_text);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, email.getInputType());
    }

    @Test
    public void weightUnitsConvertTheStoredRecords() {
        MainActivity main = Screens.startWithDueIn(137);
        WeightEntry.clearEntries();
        WeightEntry entry = new WeightEntry();
        entry.setWeight(110.0);
        WeightEntry.addEntry(entry);
        // The record is saved as text under the preference key and the in-memory list is emptied.
        // Any unit conversion must therefore act on the stored records.
        store.putString(main, "pref_weight_records", WeightEntry.toPlistArray().toXMLPropertyList());
        WeightEntry.clearEntries();
        store.putBoolean(main, "pref_weight_unit_metric", true);
        Screens.openSection(main, 6);
        ListView list = main.findViewById(R.id.list_view);
        Switch unit = list.getAdapter().getView(3, null, list).findViewById(R.id.switch_view);
        // Binding the switch to the saved unit must not count as a change, so no dialog may open.
        assertNull("opening Settings asks nothing", ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(unit.isChecked());

        unit.setChecked(false);
        // The first change, to non-metric, is answered with item 1. The second change, back to
        // metric, is answered with item 0. The final value of 50.0 is 110 ÷ 2.2, so the stored
        // records end up converted exactly once.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Screens.settle();
        assertFalse(store.getBoolean(main, "pref_weight_unit_metric"));
        unit.setChecked(true);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Screens.settle();
        assertTrue(store.getBoolean(main, "pref_weight_unit_metric"));
        WeightEntry.clearEntries();
        WeightEntry.loadEntries(store.getString(main, "pref_weight_records"));
        assertEquals("the stored pounds are stored as kg", 50.0, WeightEntry.getNewestWeight(), 0.01);
    }

    @Test
    public void resetClearsEverything() {
        MainActivity main = Screens.startWithDueIn(137);
        TodoItem todo = new TodoItem();
        todo.setTodo("Pack");
        TodoStore.forType(TodoStore.ListType.TO_DO_LIST).addPending(todo);
        // Data is placed both in memory and under several preference keys, so the reset below is
        // checked against every kind of store.
        store.putString(main, "pref_todo_list", "x");
        store.putString(main, "hospital", "x");
        store.putString(main, "pref_baby_name", "Mia");
        Screens.openSection(main, 7);
        assertTrue(((TextView) main.findViewById(R.id.reset_text_view)).getText().toString().startsWith("Reset erases"));
        Button reset = main.findViewById(R.id.reset_button);
        Screens.click(reset);
        for (String key : new String[] {"pref_due_date", "pref_baby_name", "pref_todo_list", "hospital"}) {
            assertFalse(key, store.contains(main, key));
        }
        assertTrue(TodoStore.forType(TodoStore.ListType.TO_DO_LIST).getPending().isEmpty());
        assertNull(PregnancyCalendar.getInstance().getCurrentWeek());
        // Once everything is erased the button is disabled, so a second reset cannot be started.
        assertFalse(reset.isEnabled());
    }

    @Test
    public void rawPagesAreNamedInSnakeCase() {
        // getRawResourceId turns a camel-case name into the snake-case resource name, for example
        // "medicationsAndTreatments" into medications_and_treatments. It returns 0 when no
        // resource matches.
        BaseFragment screen = (BaseFragment) Screens.startWithDueIn(137).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(R.raw.medications_and_treatments, screen.getRawResourceId("medicationsAndTreatments"));
        assertEquals(R.raw.about_target, screen.getRawResourceId("aboutTarget"));
        assertEquals(R.raw.disclaimer, screen.getRawResourceId("disclaimer"));
        // "ABOUTTarget" is not split at each capital, so it matches no resource and gives 0.
        assertEquals("an uppercase letter after another is not split", 0, screen.getRawResourceId("ABOUTTarget"));
        assertEquals(0, screen.getRawResourceId("noSuchPage"));
    }
}
