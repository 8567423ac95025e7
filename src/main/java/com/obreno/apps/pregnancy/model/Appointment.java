/*
 * Keeps the app's appointments in one static list sorted by date, and the allowed appointment
 * types in a second static list, both filled from plist data. loadTypes must run before the
 * no-argument constructor, because that constructor takes the first type as its default.
 * loadAppointments parses a stored plist string into appointments, addAppointment and
 * removeAppointment change the list between loads, and toPlistArray writes it back as a plist
 * array. The past, upcoming and next queries each compare the list with the current time, and
 * clearAll empties both lists so they can be loaded again.
 */
package com.obreno.apps.pregnancy.model;

import android.util.Log;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.obreno.apps.pregnancy.d.ConfigFactory;
import com.obreno.apps.pregnancy.format.FieldReader;
import com.obreno.apps.pregnancy.service.EventTracker;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

public class Appointment extends GuidEntity implements Serializable, Comparable<Appointment> {

    /**
     * Filled by loadTypes. Its first entry becomes the default type of a new appointment.
     */
    private static List<String> types = new ArrayList<>();
    private Date date;
    private String notes;
    private String type;

    /**
     * Null until loadAppointments succeeds or addAppointment is first called, and the queries
     * treat null as no appointments. loadAppointments and addAppointment keep it sorted earliest
     * first.
     */
    private static ArrayList<Appointment> appointments = null;

    public Appointment() {
        // Next five-minute mark, one day ahead
        final Calendar cal = DateUtils.truncate(Calendar.getInstance(), Calendar.MINUTE);

        final int maxOffset = 5;

        // At 10:07 mod is 2 and 3 minutes are added, giving 10:10. At 10:10 mod is 0 and a full 5
        // is added, giving 10:15, so the mark is never the current minute.
        final int mod = cal.get(Calendar.MINUTE) % maxOffset;
        cal.add(Calendar.MINUTE, (mod == 0 ? maxOffset : maxOffset - mod));
        cal.add(Calendar.DAY_OF_YEAR, 1);
        date = cal.getTime();

        // Throws IndexOutOfBoundsException if loadTypes has not added any type yet.
        type = types.get(0);
        // Each appointment created through this constructor sets the MD_VISIT user-property flag
        // on the event tracker.
        ConfigFactory.getConfig().getEventTracker().setFlag(EventTracker.UserProperty.MD_VISIT);
    }

    public static void loadTypes(InputStream xmlInputStream) {

        // Once any type is loaded, later calls keep the existing list until clearAll empties it.
        if (types.size() > 0) return;

        try {
            // The root must be a plist array, and each entry is stored as its toString text. Any
            // parse or cast failure is rethrown as an unchecked exception.
            final NSArray array = (NSArray) PropertyListParser.parse(IOUtils.toByteArray(xmlInputStream));

            for (int i = 0; i < array.count(); i++) {
                types.add(array.objectAtIndex(i).toString());
            }

        } catch (Exception ex) {
            throw new RuntimeException("Failed to parse plistData", ex);
        }
    }

    public static List<String> getTypes() {
        return types;
    }

    public static List<Appointment> getPastAppointments() {
        final List<Appointment> result = new ArrayList<>();
        final Date now = new Date();

        if (appointments == null) {
            return result;
        }

        for (Appointment appointment : appointments) {
            // An appointment dated exactly now counts as past, because !after also holds for equal
            // dates.
            if (!appointment.date.after(now)) {
                result.add(appointment);
            }
        }

        return result;
    }

    public static NSArray toPlistArray() {
        NSObject[] elements = new NSObject[appointments.size()];
        for (int i = 0; i < appointments.size(); i++) {
            elements[i] = appointments.get(i).toPlist();
        }
        return new NSArray(elements);
    }

    public static List<Appointment> getUpcomingAppointments() {

        final List<Appointment> result = new ArrayList<>();
        final Date now = new Date();

        if (appointments == null) {
            return result;
        }

        for (Appointment appointment : appointments) {
            // The opposite test to getPastAppointments, so each appointment falls into exactly one
            // of the two lists.
            if (appointment.date.after(now)) {
                result.add(appointment);
            }
        }

        return result;
    }

    public static Appointment getNextAppointment() {

        if (appointments == null) {
            return null;
        }
        final Calendar cal = Calendar.getInstance();
        // An appointment that started up to two hours ago still counts as next. At 15:00 the
        // cutoff is 13:00, so 13:30 is returned and 12:45 is skipped. Because the list is sorted,
        // the first match is the earliest.
        cal.add(Calendar.HOUR, -2);
        final Date twoHoursAgo = cal.getTime();

        for (Appointment appointment : appointments) {
            if (!appointment.date.before(twoHoursAgo)) {
                return appointment;
            }
        }
        return null;
    }

    public static void clearAll() {
        appointments = null;
        types.clear();
    }

    @Override
    public int compareTo(Appointment appointment) {
        // Only dates are compared, so Collections.sort puts the earliest appointment first.
        return date.compareTo(appointment.date);
    }

    @Override
    public NSDictionary toPlist() {

        final NSDictionary result = super.toPlist();

        result.put("type", type);
        result.put("date", date);

        // Null and empty notes both leave the "notes" key out of the plist.
        if (!StringUtils.isEmpty(notes)) {
            result.put("notes", notes);
        }

        return result;
    }

    public Date getDate() {
        return date;
    }

    public String getNotes() {
        return notes;
    }

    public String getType() {
        return type;
    }

    public static void loadAppointments(String appointmentPlist) {

        if (appointmentPlist == null) {
            return;
        }

        // The entries are parsed into a new list that replaces the old one only once all have
        // parsed, so a parse failure leaves the loaded appointments as they were.
        final ArrayList<Appointment> loaded = new ArrayList<>();
        try {

            final NSArray array = (NSArray) PropertyListParser.parse(IOUtils.toByteArray(appointmentPlist));

            for (int i = 0; i < array.count(); i++) {
                final NSDictionary elem = (NSDictionary) array.objectAtIndex(i);
                final Appointment appointment = new Appointment(elem);
                loaded.add(appointment);
            }
            Collections.sort(loaded);
            appointments = loaded;
        } catch (Exception ex) {
            Log.e("Model", "Failed to load appointments", ex);
        }
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setType(String type) {
        this.type = type;
    }

    public static void addAppointment(Appointment appointment) {

        if (appointments == null) {
            appointments = new ArrayList<>();
        }
        // Whether an appointment is already present depends on equals, so a duplicate is not added
        // a second time. The list is re-sorted in both cases, so an appointment whose date changed
        // moves into place.
        if (!appointments.contains(appointment)) {
            appointments.add(appointment);
        }

        Collections.sort(appointments);
    }

    /**
     * Reads type, date and notes by key through FieldReader. The default date, default type and
     * tracking flag of the no-argument constructor are not applied here.
     */
    public Appointment(NSDictionary plistDict) {
        final FieldReader reader = new FieldReader(plistDict);

        type = reader.getText("type");
        date = reader.getDate("date");
        notes = reader.getText("notes");
    }

    public static void removeAppointment(Appointment appointment) {
        appointments.remove(appointment);
    }
}
