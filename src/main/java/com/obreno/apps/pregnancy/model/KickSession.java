/*
 * Records kick-counting sessions, each with a start time, an optional end time and a kick count,
 * in one static list that loading and adding keep sorted newest first. A session without an end
 * time is the active one. endSession stamps the current time, while scheduleEnd fixes the end two
 * hours after the start, the same span that isTwoHoursElapsed tests. toPlistArray writes the list
 * back in the format that loadSessions reads.
 */
package com.obreno.apps.pregnancy.model;

import android.text.format.DateUtils;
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

public class KickSession extends GuidEntity implements Serializable, Comparable<KickSession>
{
    private Date startTime;
    private Date endTime;
    private int kicks;

    /**
     * Sorted newest first by loadSessions and addSession, so getActiveSession finds the open
     * session that started most recently.
     */
    private static final List<KickSession> sessions = new ArrayList<>();


    public KickSession() {
        this.startTime = new Date();
    }

    public static void loadSessions(String sessionsStr) {

        if (sessionsStr == null) {
            return;
        }

        // A second load is skipped while any session is held, and clearAll makes reloading
        // possible.
        if (sessions.size() > 0) return;

        try {

            final NSArray array = (NSArray) PropertyListParser.parse(IOUtils.toByteArray(sessionsStr));

            for (int i = 0; i< array.count(); i++) {

                final NSDictionary elem = (NSDictionary) array.objectAtIndex(i);
                final KickSession session = new KickSession(elem);
                sessions.add(session);
            }

            // Sorts by start time in reverse, newest first.
            Collections.sort(sessions, Collections.reverseOrder());

        } catch (Exception ex) {
            Log.e ("Model", "Failed to load kick counter records", ex);
        }
    }

    public static void removeSession(KickSession session) {
        sessions.remove(session);
    }

    public static void addSession(KickSession session) {
        sessions.add(session);
        // Re-sorting keeps the newest session first, and each add also sets the KICK user-property
        // flag.
        Collections.sort(sessions, Collections.reverseOrder());
        ConfigFactory.getConfig().getEventTracker().setFlag(EventTracker.UserProperty.KICK);
    }

    public static List<KickSession> getCompletedSessions() {

        // Works on a copy, so filtering out open sessions leaves the stored list untouched.
        List<KickSession> result = new ArrayList<>(sessions);

        for (KickSession session : sessions) {
            if (session.endTime == null) {
                result.remove(session);
            }
        }

        Collections.sort(result, Collections.reverseOrder());
        return result;
    }

    public static NSArray toPlistArray() {
        NSObject[] elements = new NSObject[sessions.size()];


        for (int i = 0; i < sessions.size(); i++) {
            elements[i] = sessions.get(i).toPlist();
        }
        return new NSArray(elements);
    }

    public static KickSession getActiveSession() {
        for (KickSession session : sessions) {
            if (session.endTime == null) {
                return session;
            }
        }
        return null;
    }

    public static void clearAll() {
        sessions.clear();
    }

    @Override
    public int compareTo(KickSession session) {
        return startTime.compareTo(session.startTime);
    }

    public long getDurationMillis() {
        final Date effectiveEndTime = (endTime == null) ? new Date() : endTime;
        // An open session is measured up to now.
        return effectiveEndTime.getTime() - startTime.getTime();
    }

    public int getKicks() {
        return kicks;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void addKick() {
        ++kicks;
    }

    public boolean isTwoHoursElapsed() {

        final Date now = new Date();

        final long diff = now.getTime() - startTime.getTime();

        // A session that started at 09:00 returns true from 11:00:00.000 onward.
        return diff >= (2 * DateUtils.HOUR_IN_MILLIS);
    }
    public void endSession() {
        // Keeps the first end time, so repeated calls do not move it.
        if (endTime == null) {
            endTime = new Date();
        }
    }
    public void scheduleEnd() {
        // Sets the end to exactly start plus two hours whatever the current time is. A 09:15 start
        // gets an 11:15 end, and an earlier end time is overwritten.
        endTime = new Date(startTime.getTime() + (2 * DateUtils.HOUR_IN_MILLIS));
    }


    @Override
    public NSDictionary toPlist() {

        final NSDictionary result = super.toPlist();

        result.put("startDate", startTime);

        if (endTime != null) {
            result.put("endDate", endTime);
        }

        // The kick count is always written, but endDate only once it is set.
        result.put("kicks", kicks);

        return result;
    }

    public KickSession(NSDictionary plistDict) {
        super(plistDict);
        final FieldReader reader = new FieldReader(plistDict);

        startTime = reader.getDate("startDate");
        endTime = reader.getDate("endDate");
        kicks = reader.getInteger("kicks");
    }

}
