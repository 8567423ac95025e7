/*
 * Exercises the organizer section of the main activity, which has five tabbed pages: appointments
 * with their questions, to-dos, a hospital-bag checklist and a medications web page. Every test
 * starts from empty in-memory stores and a fresh activity opened on section 2. Each test goes
 * through menu items, dialog fragments looked up by tag, and list rows, the same way a user would.
 * After each change it checks both the screen and the XML-like text saved under a preference key.
 * The private helpers wrap the repeated steps: run a menu item, fetch a dialog by its fragment
 * tag, press OK, and let pending work finish before reading results.
 */
package com.obreno.apps.pregnancy.view.organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obreno.apps.pregnancy.MainActivity;
import com.obreno.apps.pregnancy.Screens;
import com.obreno.apps.pregnancy.model.Appointment;
import com.obreno.apps.pregnancy.model.Checklist;
import com.obreno.apps.pregnancy.model.TodoStore;
import com.obreno.apps.pregnancy.service.PreferenceStore;
import com.parkwayhealth.Maternity.R;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OrganizerTest {

    private MainActivity main;
    private ViewPager pager;

    /**
     * Clears the to-do, appointment and checklist stores before the activity starts, so nothing
     * left from another test shows up. aCheckedIdeaBecomesAQuestion calls this again to simulate a
     * relaunch.
     */
    @Before
    public void openOrganizer() {
        TodoStore.clearAll();
        Appointment.clearAll();
        Checklist.clearAll();
        main = Screens.startWithDueIn(137);
        Screens.openSection(main, 2);
        pager = main.findViewById(R.id.pager);
    }

    private AlertDialog dialog(String tag) {
        return dialog(main, tag);
    }

    /**
     * Settles first, so the dialog fragment a click has just requested is shown before it is
     * looked up by tag on the given activity. That activity may be a list activity, not the main
     * one.
     */
    private static AlertDialog dialog(android.app.Activity host, String tag) {
        Screens.settle();
        return (AlertDialog) ((DialogFragment) host.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private void menu(int id) {
        Shadows.shadowOf(main).getOptionsMenu().performIdentifierAction(id, 0);
        Screens.settle();
    }

    /**
     * Presses the positive button and settles, so the dialog's save has run before the caller
     * asserts.
     */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
    }

    @Test
    public void tabsAndPagerFollowEachOther() {
        ActionBar bar = main.getActionBar();
        assertEquals(5, bar.getTabCount());
        assertEquals("Hospital bag", bar.getTabAt(3).getText());
        bar.selectTab(bar.getTabAt(3));
        Screens.settle();
        assertEquals(3, pager.getCurrentItem());
        // A pager change must select the matching tab, and a tab change must move the pager, for
        // every page including the last one.
        pager.setCurrentItem(1);
        Screens.settle();
        assertEquals(1, bar.getSelectedNavigationIndex());
        pager.setCurrentItem(4);
        Screens.settle();
        assertEquals("a swipe past the third page moves its tab too", 4, bar.getSelectedNavigationIndex());
    }

    @Test
    public void anAppointmentIsAddedAndEdited() {
        menu(R.id.add_item);
        // The add menu item opens a list dialog. Item 0 leads to the appointment editor and item 1
        // to the question editor, which addQuestion uses.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog edit = dialog("addAppointment");
        Screens.click(edit.findViewById(R.id.type_button));
        // Item 1 of the appointment-type dialog is the type that later shows as "ULTRASOUND" in
        // the page title.
        Shadows.shadowOf((AlertDialog) ((DialogFragment) main.getFragmentManager().findFragmentByTag("appointmentTypes")).getDialog()).clickOnItem(1);
        Screens.settle();
        Screens.click(edit.findViewById(R.id.date_time_button));
        // The date picker's month is zero-based, so month 0 is January. This is the same date the
        // later GregorianCalendar check builds.
        AlertDialog when = dialog("dateTime");
        ((android.widget.DatePicker) when.findViewById(R.id.date_picker)).updateDate(2030, 0, 2);
        ((android.widget.TimePicker) when.findViewById(R.id.time_picker)).setHour(9);
        ((android.widget.TimePicker) when.findViewById(R.id.time_picker)).setMinute(30);
        ok(when);
        ((EditText) edit.findViewById(R.id.note_edit_text)).setText("Bring the scan");
        ok(edit);

        // The root view of the questions list is used as the page, so the next-appointment header
        // can be searched from it.
        View page = main.findViewById(R.id.questions_list_view).getRootView();
        assertEquals("NEXT APPOINTMENT: ULTRASOUND", ((TextView) page.findViewById(R.id.next_appointment_title_text_view)).getText());
        assertEquals("Bring the scan", ((TextView) page.findViewById(R.id.next_appointment_notes_text_view)).getText().toString());
        assertEquals(new java.util.GregorianCalendar(2030, 0, 2, 9, 30).getTime(), Appointment.getNextAppointment().getDate());
        assertTrue(PreferenceStore.getInstance().getString(main, "pref_appointments").contains("Ultrasound"));

        // Editing the next appointment must change it in place: the notes update, and the upcoming
        // list still holds exactly one appointment.
        Screens.click(page.findViewById(R.id.edit_next_appointment_button));
        AlertDialog change = dialog("addAppointment");
        ((EditText) change.findViewById(R.id.note_edit_text)).setText("Bring the scan and the card");
        ok(change);
        assertEquals("Bring the scan and the card", ((TextView) page.findViewById(R.id.next_appointment_notes_text_view)).getText().toString());
        assertEquals(1, Appointment.getUpcomingAppointments().size());
    }

    /** A finger's tap: a button takes no focus from the field that has it. */
    private static void touch(View view) {
        // The up event comes 50 ms after the down event at the same point, 5,5 inside the view, so
        // the view sees a complete tap.
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        Screens.settle();
    }

    @Test
    public void notesTypedBeforeAPickAreKept() {
        menu(R.id.add_item);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog add = dialog("addAppointment");
        EditText notes = add.findViewById(R.id.note_edit_text);
        // touch is used instead of Screens.click on purpose: the type and date buttons must not
        // take focus from the notes field. Text typed there must survive the type pick and the
        // date pick.
        touch(notes);
        notes.setText("Ask about iron");
        touch(add.findViewById(R.id.type_button));
        Shadows.shadowOf((AlertDialog) ((DialogFragment) main.getFragmentManager().findFragmentByTag("appointmentTypes")).getDialog()).clickOnItem(1);
        Screens.settle();
        assertTrue("the field still has focus", notes.isFocused());
        assertEquals("Ask about iron", notes.getText().toString());
        ok(add);
        assertEquals("Ask about iron", Appointment.getNextAppointment().getNotes());

        Screens.click(main.findViewById(R.id.edit_next_appointment_button));
        AlertDialog edit = dialog("addAppointment");
        notes = edit.findViewById(R.id.note_edit_text);
        touch(notes);
        notes.setText("Ask about iron and folic acid");
        // Confirming the date dialog without changes must still leave the edited notes in the
        // field, and then in the saved preference.
        touch(edit.findViewById(R.id.date_time_button));
        ok(dialog("dateTime"));
        assertEquals("Ask about iron and folic acid", notes.getText().toString());
        ok(edit);
        assertTrue(PreferenceStore.getInstance().getString(main, "pref_appointments").contains("Ask about iron and folic acid"));
    }


    /**
     * Uses item 1 of the add list to open the question editor, which is found under the tag
     * "addAppointmentQuestion".
     */
    private void addQuestion(String text) {
        menu(R.id.add_item);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog edit = dialog("addAppointmentQuestion");
        ((EditText) edit.findViewById(R.id.question_edit_text)).setText(text);
        ok(edit);
    }

    @Test
    public void questionsAreAddedToggledEditedAndDeleted() {
        addQuestion("Is coffee fine?");
        addQuestion("Which vitamins?");
        ListView questions = main.findViewById(R.id.questions_list_view);
        assertEquals(2, questions.getAdapter().getCount());

        // Clicking row 0 opens the editor for "Is coffee fine?". The answer typed there becomes
        // that item's notes.
        questions.performItemClick(questions.getChildAt(0), 0, 0);
        AlertDialog edit = dialog("editAppointmentQuestion");
        ((EditText) edit.findViewById(R.id.answer_edit_text)).setText("One cup");
        ok(edit);
        assertEquals("One cup", TodoStore.forType(TodoStore.ListType.APPOINTMENT_QUESTIONS).getPending().get(0).getNotes());

        // Toggling the second question moves it from the pending list to the completed list.
        // Filter 1 shows the completed list, and filter 0 goes back to pending before mailing.
        Screens.click(questions.getAdapter().getView(1, null, questions).findViewById(R.id.toggle_button));
        assertEquals("a toggled question leaves the pending list", 1, questions.getAdapter().getCount());
        AppointmentFragment page = Screens.page(main, AppointmentFragment.class);
        page.onFilterSelected(1);
        assertEquals("Which vitamins?", ((com.obreno.apps.pregnancy.model.TodoItem) questions.getAdapter().getItem(0)).getTodo());
        page.onFilterSelected(0);

        // With the pending filter active, the mail body lists only the pending question as "-
        // text" followed by its indented answer. Each part ends with a blank line.
        menu(R.id.email_item);
        android.content.Intent mail = Shadows.shadowOf(main).getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals("- Is coffee fine?\n\n  One cup\n\n", mail.getStringExtra(android.content.Intent.EXTRA_TEXT));

        // Deleting pending row 0 removes the coffee question. The completed vitamins question
        // stays in the saved preference.
        Screens.deleteRows(questions, 0);
        assertEquals(0, questions.getAdapter().getCount());
        String saved = PreferenceStore.getInstance().getString(main, "pref_appointment_questions");
        assertTrue(saved.contains("Which vitamins?") && !saved.contains("coffee"));
    }

    private static String rowType(ListView rows, int position) {
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.type_text_view)).getText().toString();
    }

    /**
     * Builds an appointment offset by whole hours from now, for example −3 hours is 3 × 3600 ×
     * 1000 ms before the current time. Negative values make past appointments.
     */
    private static Appointment appointmentIn(long hours, String type) {
        Appointment appointment = new Appointment();
        appointment.setDate(new java.util.Date(System.currentTimeMillis() + hours * 3600 * 1000));
        appointment.setType(type);
        return appointment;
    }

    @Test
    public void theAppointmentListSplitsPastAndUpcoming() {
        // The appointments are 1 and 3 hours old and 24 and 48 hours ahead. The assertion expects
        // the one an hour old to still count as the next appointment.
        Screens.page(main, AppointmentFragment.class).onAppointmentSaved(appointmentIn(-1, "Blood test"));
        Screens.page(main, AppointmentFragment.class).onAppointmentSaved(appointmentIn(-3, "Check-up"));
        Screens.page(main, AppointmentFragment.class).onAppointmentSaved(appointmentIn(24, "Ultrasound"));
        Screens.page(main, AppointmentFragment.class).onAppointmentSaved(appointmentIn(48, "Glucose test"));
        assertEquals("an appointment up to two hours old is still next", "Blood test", Appointment.getNextAppointment().getType());

        // The list activity shows upcoming appointments first, sorted by date: here the 24-hour
        // ultrasound comes before the 48-hour glucose test.
        menu(R.id.view_as_list_item);
        AppointmentListActivity list = Screens.follow(main, AppointmentListActivity.class);
        ListView rows = list.findViewById(R.id.list_view);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Ultrasound", rowType(rows, 0));

        // Position 0 is the ultrasound, and its editor is found on the list activity under the tag
        // "editAppointment".
        rows.performItemClick(null, 0, 0);
        AlertDialog edit = dialog(list, "editAppointment");
        Screens.click(edit.findViewById(R.id.date_time_button));
        AlertDialog when = dialog(list, "dateTime");
        ((android.widget.DatePicker) when.findViewById(R.id.date_picker)).updateDate(2030, 0, 2);
        ok(when);
        ((EditText) edit.findViewById(R.id.note_edit_text)).setText("Bring the scan");
        ok(edit);
        // Moving the ultrasound to a date years ahead puts it after the glucose test, so row 0
        // must be the glucose test.
        assertEquals("an edited appointment is sorted again", "Glucose test", rowType(rows, 0));
        assertTrue("and stored", PreferenceStore.getInstance().getString(main, "pref_appointments").contains("Bring the scan"));

        // Navigation item 1 is the past list. It must hold both old appointments, including the
        // one that still counts as next.
        list.getActionBar().setSelectedNavigationItem(1);
        Screens.settle();
        assertEquals(2, rows.getAdapter().getCount());

        // Past row 0 is the check-up from three hours ago, so deleting it leaves the blood test.
        // Saving after the delete must keep the upcoming appointments.
        Screens.deleteRows(rows, 0);
        assertEquals(1, Appointment.getPastAppointments().size());
        assertEquals("Blood test", Appointment.getPastAppointments().get(0).getType());
        assertTrue(PreferenceStore.getInstance().getString(main, "pref_appointments").contains("Ultrasound"));

        // Once the past list is empty, its empty text shows. Switching back to the upcoming tab
        // must hide that text again, because that tab still has rows.
        Screens.deleteRows(rows, 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_appointments_text_view).getVisibility());
        list.getActionBar().setSelectedNavigationItem(0);
        Screens.settle();
        assertEquals("the upcoming rows are not covered by the empty text", View.INVISIBLE,
                list.findViewById(R.id.no_appointments_text_view).getVisibility());
    }

    @Test
    public void aCheckedIdeaBecomesAQuestion() {
        menu(R.id.question_ideas_item);
        AppointmentQuestionIdeasActivity ideas = Screens.follow(main, AppointmentQuestionIdeasActivity.class);
        ListView rows = ideas.findViewById(R.id.list_view);
        // Row 0 is a section title, so the first 15 characters are compared. Row 1 is the first
        // idea of that section.
        assertEquals("First trimester", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.title_text_view)).getText().toString().substring(0, 15));
        Screens.click(rows.getAdapter().getView(1, null, rows).findViewById(R.id.toggle_button));
        assertTrue("a tapped idea stays on", ((android.widget.ToggleButton) rows.getAdapter().getView(1, null, rows).findViewById(R.id.toggle_button)).isChecked());
        ideas.getActionBar().setSelectedNavigationItem(1);
        Screens.settle();
        // Navigation item 1 switches the ideas to another group. Row 2 there becomes the second
        // question, added after the first in the order tapped.
        Screens.click(rows.getAdapter().getView(2, null, rows).findViewById(R.id.toggle_button));
        TodoStore questions = TodoStore.forType(TodoStore.ListType.APPOINTMENT_QUESTIONS);
        assertEquals(2, questions.getPending().size());
        assertEquals("Which tests do I need?", questions.getPending().get(0).getTodo());
        assertEquals("Back pain", questions.getPending().get(1).getTodo());
        assertTrue(PreferenceStore.getInstance().getString(main, "pref_appointment_questions").contains("Back pain"));

        // Relaunching clears the in-memory stores and starts a new activity. The assertions after
        // it expect the two questions back, and a tap on the same idea to remove that one question
        // again.
        openOrganizer();
        menu(R.id.question_ideas_item);
        ideas = Screens.follow(main, AppointmentQuestionIdeasActivity.class);
        rows = ideas.findViewById(R.id.list_view);
        Screens.click(rows.getAdapter().getView(1, null, rows).findViewById(R.id.toggle_button));
        questions = TodoStore.forType(TodoStore.ListType.APPOINTMENT_QUESTIONS);
        assertEquals("after a relaunch a second tap takes the idea back", 1, questions.getPending().size());
        assertEquals("Back pain", questions.getPending().get(0).getTodo());
    }

    /** Opens the to-do page and adds these to-dos from its add item. */
    private TodoListFragment addToDos(String... texts) {
        // Tab 1 is the to-do page. Its fragment is looked up only after all the adds, so the list
        // it returns already holds them.
        main.getActionBar().selectTab(main.getActionBar().getTabAt(1));
        Screens.settle();
        for (String text : texts) {
            menu(R.id.add_todo_item);
            AlertDialog add = dialog("addToDo");
            ((EditText) add.findViewById(R.id.question_edit_text)).setText(text);
            ok(add);
        }
        return Screens.page(main, TodoListFragment.class);
    }

    @Test
    public void toDosAreAddedEditedToggledFilteredAndDeleted() {
        TodoListFragment todos = addToDos("Pack the bag", "Buy a crib");
        ListView rows = todos.getView().findViewById(R.id.list_view);
        assertEquals(2, rows.getAdapter().getCount());
        // Position 1 is "Buy a crib", which the editor renames to "Buy a cot".
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        AlertDialog edit = dialog("editToDo");
        ((EditText) edit.findViewById(R.id.question_edit_text)).setText("Buy a cot");
        ok(edit);
        // Toggling row 0 completes "Pack the bag", leaving only "Buy a cot" pending.
        Screens.click(rows.getAdapter().getView(0, null, rows).findViewById(R.id.toggle_button));
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Buy a cot", ((com.obreno.apps.pregnancy.model.TodoItem) rows.getAdapter().getItem(0)).getTodo());

        // Filter 1 shows completed to-dos. With that filter active, the mail holds only the
        // completed one.
        todos.onFilterSelected(1);
        assertEquals("Pack the bag", ((com.obreno.apps.pregnancy.model.TodoItem) rows.getAdapter().getItem(0)).getTodo());
        menu(R.id.email_item);
        android.content.Intent mail = Shadows.shadowOf(main).getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals("- Pack the bag\n\n", mail.getStringExtra(android.content.Intent.EXTRA_TEXT));
        // Deleting the only completed row must empty the completed list in the store.
        Screens.deleteRows(rows, 0);
        assertEquals(0, TodoStore.forType(TodoStore.ListType.TO_DO_LIST).getCompleted().size());
        // Clearing the store and reloading it from the saved preference text proves the rename was
        // saved, not just kept in memory.
        TodoStore.clearAll();
        TodoStore.loadList(TodoStore.ListType.TO_DO_LIST, PreferenceStore.getInstance().getString(main, "pref_todo_list"));
        assertEquals("Buy a cot", TodoStore.forType(TodoStore.ListType.TO_DO_LIST).getPending().get(0).getTodo());
    }

    @Test
    public void toDoTogglesActOnTheirOwnRows() {
        ListView rows = addToDos("Pack the bag", "Buy a crib", "Wash the clothes", "Pick a name").getView().findViewById(R.id.list_view);
        TodoStore store = TodoStore.forType(TodoStore.ListType.TO_DO_LIST);
        // The second tap comes only 100 ms of looper time after the first. Both rows must still
        // complete, so "Wash the clothes" becomes the first pending to-do.
        rows.getChildAt(0).findViewById(R.id.toggle_button).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        rows.getChildAt(1).findViewById(R.id.toggle_button).performClick();
        Screens.settle();
        assertEquals("two quick taps complete the two tapped rows", "Wash the clothes", store.getPending().get(0).getTodo());

        // With a row checked for selection, tapping its toggle must move nothing. The assertions
        // expect the delete to remove that checked row, leaving two completed to-dos and "Pick a
        // name" first.
        rows.setItemChecked(0, true);
        Screens.click(rows.getChildAt(0).findViewById(R.id.toggle_button));
        Screens.deleteRows(rows);
        assertEquals("a toggle while rows are checked moves no row", 2, store.getCompleted().size());
        assertEquals("Pick a name", store.getPending().get(0).getTodo());
    }

    @Test
    public void checklistsCheckAddEditAndMail() {
        main.getActionBar().selectTab(main.getActionBar().getTabAt(3));
        Screens.settle();
        ListView rows = Screens.page(main, ChecklistFragment.class).getView().findViewById(R.id.list_view);
        // Row 0 is the "For mom" header, whose title counts its checked items out of its total.
        // Checking row 1 raises the count to 1 of 2.
        assertEquals("For mom (0 of 2)", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.title_text_view)).getText());
        Screens.click(rows.getAdapter().getView(1, null, rows).findViewById(R.id.toggle_button));
        assertEquals("For mom (1 of 2)", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.title_text_view)).getText());

        menu(R.id.add_todo_item);
        AlertDialog add = dialog("addToDo");
        ((EditText) add.findViewById(R.id.question_edit_text)).setText("Slippers");
        ok(add);
        // After the new item's OK, a list dialog asks where it goes. Item 1 places "Slippers" at
        // adapter position 6.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Screens.settle();
        assertEquals("Slippers", ((com.obreno.apps.pregnancy.model.TodoItem) rows.getAdapter().getItem(6)).getTodo());

        // Editing row 2 must redraw the visible child, not only the adapter's data.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        AlertDialog edit = dialog("editToDo");
        ((EditText) edit.findViewById(R.id.question_edit_text)).setText("Toothbrush");
        ok(edit);
        assertEquals("the edited row is redrawn", "Toothbrush", ((TextView) rows.getChildAt(2).findViewById(R.id.title_text_view)).getText());
        String saved = PreferenceStore.getInstance().getString(main, "hospital");
        // The checklist is saved under the "hospital" key, with "<true/>" from the checked item
        // and both new texts.
        assertTrue(saved.contains("Slippers") && saved.contains("<true/>") && saved.contains("Toothbrush"));

        menu(R.id.email_item);
        android.content.Intent mail = Shadows.shadowOf(main).getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(android.content.Intent.EXTRA_TEXT).contains("- Slippers"));
    }

    @Test
    public void theFifthPageShowsTheMedications() {
        main.getActionBar().selectTab(main.getActionBar().getTabAt(4));
        Screens.settle();
        android.webkit.WebView web = Screens.page(main, com.obreno.apps.pregnancy.view.WebViewFragment.class).getView().findViewById(R.id.web_view);
        // Tab 4 loads its HTML into a WebView, and the test checks only that the loaded data
        // contains the medications heading.
        assertTrue(Shadows.shadowOf(web).getLastLoadData().data.contains("Medications and treatments"));
    }
}
