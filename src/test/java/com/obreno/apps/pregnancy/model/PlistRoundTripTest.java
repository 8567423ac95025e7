/*
 * Checks that each model store comes back unchanged after it is written out as XML property-list
 * text and read in again. Every test fills a store, serializes it, clears the store, reloads it
 * from the saved text, and checks both the contents and the order. The stores are held statically,
 * so the @Before method empties all of them and no test sees data left behind by another.
 */
package com.obreno.apps.pregnancy.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.parkwayhealth.Maternity.R;

import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What each store saves as a property list reloads the same. */
@RunWith(RobolectricTestRunner.class)
public class PlistRoundTripTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private static final long HOUR = 3600 * 1000L;
    /**
     * Truncated to a whole second so that a date which comes back at second precision still
     * compares equal. For example, 1700000000123 becomes 1700000000000.
     */
    private final long now = System.currentTimeMillis() / 1000 * 1000;

    @Before
    public void clearStores() {
        // Each store keeps its data in static state, so clearing all of them here makes each test
        // independent of the order the tests run in.
        TodoStore.clearAll();
        WeightEntry.clearEntries();
        KickSession.clearAll();
        Contraction.clearAll();
        Appointment.clearAll();
        Checklist.clearAll();
    }

    @Test
    public void todoStoreKeepsPendingAndCompleted() {
        TodoStore store = TodoStore.forType(TodoStore.ListType.TO_DO_LIST);
        TodoItem pending = new TodoItem();
        pending.setTodo("Pack the bag");
        pending.setNotes("Tonight");
        // This item carries the source "w3-2". hasSource and the equality checks further down
        // depend on that value.
        TodoItem done = new TodoItem("w3-2", "Week 3: plan ahead", "DoctorSaysToDo", "w3-2");
        store.addPending(pending);
        store.addPending(done);
        // Toggling moves the item from pending to completed, which leaves a single pending item to
        // check after the reload.
        store.toggleCompleted(done);
        String saved = store.toPlist().toXMLPropertyList();

        // The assertions below read through the same `store` reference taken before this call. So
        // clearAll and loadList must refill that same instance for the list type, not replace it.
        TodoStore.clearAll();
        TodoStore.loadList(TodoStore.ListType.TO_DO_LIST, saved);
        assertEquals(1, store.getPending().size());
        // The reloaded item is a new object, so this passes only because equals compares field
        // contents.
        assertEquals(pending, store.getPending().get(0));
        assertEquals("Tonight", store.getPending().get(0).getNotes());
        assertEquals("Week 3: plan ahead", store.getCompleted().get(0).getTodo());
        assertTrue(store.hasSource("w3-2"));
        TodoItem again = new TodoItem("w3-2", "Week 3: plan ahead", "DoctorSaysToDo", "w3-2");
        assertEquals(done, again);
        // The HashSet lookup succeeds only if hashCode agrees with equals for two separately built
        // but equal items.
        assertTrue("equal items hash alike", new java.util.HashSet<>(java.util.Collections.singleton(done)).contains(again));
        // Loading one list type must leave the other list types untouched.
        assertTrue(TodoStore.forType(TodoStore.ListType.APPOINTMENT_QUESTIONS).getPending().isEmpty());
    }

    @Test
    public void weightEntriesReloadNewestFirst() {
        WeightEntry older = new WeightEntry();
        older.setDate(new Date(now - 24 * HOUR));
        older.setWeight(60.5);
        WeightEntry newer = new WeightEntry();
        newer.setDate(new Date(now));
        newer.setWeight(61.0);
        // The older entry is added first. After the reload it sits at index 1, which shows the
        // list is kept newest first.
        WeightEntry.addEntry(older);
        WeightEntry.addEntry(newer);
        String saved = WeightEntry.toPlistArray().toXMLPropertyList();

        WeightEntry.clearEntries();
        WeightEntry.loadEntries(saved);
        assertEquals(61.0, WeightEntry.getNewestWeight(), 0.001);
        assertEquals(60.5, WeightEntry.getOldestWeight(), 0.001);
        assertEquals(new Date(now - 24 * HOUR), WeightEntry.getEntries().get(1).getDate());
    }

    @Test
    public void kickSessionsAndContractionsKeepTheirTimes() {
        KickSession session = new KickSession();
        session.addKick();
        session.addKick();
        session.endSession();
        KickSession.addSession(session);
        // This second session is never ended. It must come back as the active session rather than
        // as a completed one.
        KickSession.addSession(new KickSession());
        String kicks = KickSession.toPlistArray().toXMLPropertyList();
        Contraction contraction = new Contraction();
        contraction.stop();
        Contraction.addContraction(contraction);
        String contractions = Contraction.toPlistArray().toXMLPropertyList();

        KickSession.clearAll();
        Contraction.clearAll();
        KickSession.loadSessions(kicks);
        Contraction.loadContractions(contractions);
        assertEquals(1, KickSession.getCompletedSessions().size());
        assertEquals(2, KickSession.getCompletedSessions().get(0).getKicks());
        assertEquals("the open session is reloaded open", 0, KickSession.getActiveSession().getKicks());
        assertEquals(1, Contraction.getCompleted().size());
        // End times are compared in whole seconds, because the saved form may drop the
        // milliseconds.
        assertEquals(contraction.getEndTime().getTime() / 1000, Contraction.getLatest().getEndTime().getTime() / 1000);
    }

    @Test
    public void appointmentsReloadSortedByDate() throws Exception {
        // The appointment types are read from the bundled raw resource before any appointment is
        // created and given a type.
        Appointment.loadTypes(context.getResources().openRawResource(R.raw.appointment_types));
        Appointment later = new Appointment();
        later.setDate(new Date(now + 48 * HOUR));
        later.setNotes("Bring the scan");
        Appointment sooner = new Appointment();
        sooner.setDate(new Date(now + HOUR));
        sooner.setType("Ultrasound");
        Appointment.addAppointment(later);
        Appointment.addAppointment(sooner);
        String saved = Appointment.toPlistArray().toXMLPropertyList();

        // The store is not cleared first, so loadAppointments has to replace the list, not add to
        // it. If it appended, the sorted list would be sooner, sooner, later, later, and index 1
        // would have no notes.
        Appointment.loadAppointments(saved);
        assertEquals("Ultrasound", Appointment.getNextAppointment().getType());
        assertEquals("Bring the scan", Appointment.getUpcomingAppointments().get(1).getNotes());
    }

    @Test
    public void checklistKeepsCheckedItemsAndAddedOnes() throws Exception {
        String bundled = IOUtils.toString(context.getResources().openRawResource(R.raw.hospital_checklist), "UTF-8");
        // The bundled checklist text and, further down, the saved text go through the same
        // initChecklist entry point.
        Checklist.initChecklist(Checklist.ChecklistType.HOSPITAL, bundled, null);
        Checklist checklist = Checklist.getChecklist(Checklist.ChecklistType.HOSPITAL);
        TodoItem robe = checklist.getItems(0).get(0);
        robe.setCompleted(true);
        TodoItem added = new TodoItem();
        added.setTodo("Slippers");
        // After the reload the test expects this item at index 2 of section 1, so it is placed
        // after the items already in that section.
        checklist.addItem(added, 1);
        String saved = checklist.toPlist().toXMLPropertyList();

        Checklist.clearAll();
        Checklist.initChecklist(Checklist.ChecklistType.HOSPITAL, saved, null);
        Checklist reloaded = Checklist.getChecklist(Checklist.ChecklistType.HOSPITAL);
        assertEquals(checklist.getSectionCount(), reloaded.getSectionCount());
        assertTrue(reloaded.getItems(0).get(0).isCompleted());
        // Only the first item was checked, so exactly one checked item must survive the reload.
        assertEquals(1, reloaded.getSection(reloaded.getSectionTitle(0)).countChecked());
        assertEquals("Slippers", reloaded.getItems(1).get(2).getTodo());
    }
}
