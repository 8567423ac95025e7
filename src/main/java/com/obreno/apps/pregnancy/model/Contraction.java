/*
 * Records labour contractions as start and end times in one static list, which loadContractions
 * fills once from a plist string and toPlistArray writes back. A contraction without an end time
 * is the active one, and stop closes it. getCompleted and getLatest return finished contractions
 * newest first, while getIntervalSincePrevious measures from the entry stored just before this one
 * in the list.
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import org.apache.commons.io.IOUtils;

public class Contraction extends GuidEntity implements Serializable, Comparable<Contraction>
{
    private Date startTime;
    private Date endTime;

    /**
     * Kept in load and add order; nothing here sorts it in place.
     */
    private static final List<Contraction> contractions = new ArrayList<>();

    public Contraction() {
        this.startTime = new Date();
    }

    public static void loadContractions(String contractionPlist) {

        if (contractionPlist == null) {
            return;
        }

        // A second load is skipped while any contraction is held, and clearAll makes reloading
        // possible.
        if (contractions.size() > 0) return;

        try {

            final NSArray array = (NSArray) PropertyListParser.parse(IOUtils.toByteArray(contractionPlist));

            for (int i = 0; i< array.count(); i++) {

                final NSDictionary elem = (NSDictionary) array.objectAtIndex(i);
                final Contraction contraction = new Contraction(elem);
                contractions.add(contraction);
            }
        } catch (Exception ex) {
            // A parse failure is only logged, and contractions added before the failure stay in
            // the list.
            Log.e("Model", "Failed to load contraction records", ex);
        }
    }

    public static List<Contraction> getCompleted() {

        // Works on a copy, so removing open contractions and sorting leave the stored list
        // untouched.
        List<Contraction> result = new ArrayList<>(contractions);

        for (Contraction cont : contractions) {
            if (cont.endTime == null) {
                result.remove(cont);
            }
        }

        // Reverse order by start time puts the most recently started contraction first.
        Collections.sort(result, Collections.reverseOrder());
        return result;
    }

    public static Contraction getLatest() {

        final List<Contraction> contractions = getCompleted();

        if (contractions.size() > 0) {
            // Index 0 of the newest-first completed list is the most recently started finished
            // contraction.
            return contractions.get(0);
        } else {
            return null;
        }
    }

    public static NSArray toPlistArray() {

        NSObject[] elements = new NSObject[contractions.size()];

        for (int i = 0; i < contractions.size(); i++) {
            elements[i] = contractions.get(i).toPlist();
        }
        return new NSArray(elements);
    }
    public static Contraction getActive() {
        // Returns the first open contraction in list order.
        for (Contraction cont : contractions) {
            if (cont.endTime == null) {
                return cont;
            }
        }
        return null;
    }

    public static void clearAll() {
        contractions.clear();
    }

    @Override
    public int compareTo(Contraction contraction) {
        return startTime.compareTo(contraction.startTime);
    }

    @Override
    public NSDictionary toPlist() {

        final NSDictionary result = super.toPlist();
        result.put("startDate", startTime);

        if (endTime != null) {
            result.put("endDate", endTime);
        }
        return result;
    }

    public long getDurationMillis() {
        // A running contraction is measured up to now. One that started 40 seconds ago returns
        // 40000.
        final Date effectiveEndTime = (endTime == null) ? new Date() : endTime;
        return effectiveEndTime.getTime() - startTime.getTime();
    }

    public Date getEndTime() {
        return endTime;
    }

    public Long getIntervalSincePrevious() {
        // Uses list position, not sorted time. Entries starting at 10:00:00 and 10:04:30 give
        // 270000 milliseconds for the later one, and the first entry gives null.
        final int index = contractions.indexOf(this);

        if (index == 0) {
            return null;
        }

        return startTime.getTime() - contractions.get(index-1).startTime.getTime();
    }

    public Date getStartTime() {
        return startTime;
    }

    public void stop () {
        endTime = new Date();
    }

    @Override
    public String toString() {
        return startTime.toString();
    }

    protected Contraction (NSDictionary plistDict) {
        super(plistDict);
        final FieldReader reader = new FieldReader(plistDict);

        startTime = reader.getDate("startDate");
        endTime = reader.getDate("endDate");
    }

    public static void removeContraction(Contraction contraction) {
        contractions.remove(contraction);
    }

    public static void addContraction(Contraction contraction) {
        contractions.add(contraction);
        // Each add also sets the CONTRACTION user-property flag on the event tracker.
        ConfigFactory.getConfig().getEventTracker().setFlag(EventTracker.UserProperty.CONTRACTION);
    }
}
