/*
 * A weight log kept as one static list sorted newest date first, where each entry is a dated
 * weight that round-trips through a plist dictionary. addEntry and loadEntries restore that order
 * by sorting after they insert. The newest, oldest and change-from-previous queries depend on that
 * order because they read by list position. Units can be converted in place across all entries at
 * once.
 */
package com.obreno.apps.pregnancy.model;

import android.util.Log;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.obreno.apps.pregnancy.d.ConfigFactory;
import com.obreno.apps.pregnancy.format.FieldReader;
import com.obreno.apps.pregnancy.format.PregnancyCalendar;
import com.obreno.apps.pregnancy.service.EventTracker;
import org.apache.commons.io.IOUtils;

public class WeightEntry
        extends GuidEntity
        implements Comparable<WeightEntry>,
        Serializable {
    private Double weight;
    private Date date;

    /**
     * A new entry is dated now, and its weight stays null until setWeight is called.
     */
    public WeightEntry() {
        this.date = new Date();
    }

    /**
     * Shared by all the static methods. compareTo orders entries by date, and this list is kept in
     * the reverse of that order.
     */
    private static List<WeightEntry> entries = new ArrayList<WeightEntry>();

    public static void convertAllUnits(boolean toMetric) {
        // The factor is 2.2: pounds are divided into kilograms, kilograms multiplied into pounds.
        // Weights are scaled in place, so two calls in the same direction scale twice.
        double factor = 2.2;
        if (toMetric) {
            factor = 1 / factor;
        }

        for (WeightEntry entry : entries) {
            entry.weight = entry.weight * factor;
        }
    }

    public static void addEntry(WeightEntry entry) {
        entries.add(entry);
        // Sorting newest first after each add keeps index 0 the newest entry and the last index
        // the oldest. Then the weight user property is flagged with the event tracker.
        Collections.sort(entries, Collections.reverseOrder());
        ConfigFactory.getConfig().getEventTracker().setFlag(EventTracker.UserProperty.WEIGHT);
    }

    public static void sortEntries() {
        Collections.sort(entries, Collections.reverseOrder());
    }

    public static Double getNewestWeight() {
        return entries.isEmpty() ? null : entries.get(0).weight;
    }

    /**
     * A fixed value picked by the config's international flag. convertAllUnits does not scale it.
     */
    public static Double getGoalWeight() {
        return ConfigFactory.getConfig().getConfig().isInternational() ? 55d : 125d;
    }

    public static NSArray toPlistArray() {
        NSObject[] nodes = new NSObject[entries.size()];
        for (int ndx = 0; ndx < entries.size(); ndx++) {
            nodes[ndx] = entries.get(ndx).toPlist();
        }

        return new NSArray(nodes);
    }

    public static List<WeightEntry> getEntries() {
        return entries;
    }

    public static Double getOldestWeight() {
        WeightEntry oldestEntry = getOldestEntry();
        return (oldestEntry == null)
                ? null
                : oldestEntry.weight;
    }

    private static WeightEntry getOldestEntry() {
        return entries.isEmpty()
                ? null
                : entries.get(entries.size() - 1);
    }

    /**
     * Example: newest 150 and oldest 140 give 10. A single entry gives 0, and an empty list gives
     * null.
     */
    public static Double getWeightChange() {
        return (getNewestWeight() == null || getOldestWeight() == null)
                ? null
                : (getNewestWeight() - getOldestWeight());
    }

    public static void clearEntries() {
        entries.clear();
    }

    /**
     * Orders by date only, so two entries with the same date compare equal.
     */
    @Override
    public int compareTo(WeightEntry another) {
        return this.date.compareTo(another.date);
    }

    /**
     * Because the list runs newest first, the previous entry sits at the next index. Example:
     * weights [150, 148, 145] give 2 for the first entry, 3 for the second and null for the last.
     * An entry missing from a non-empty list has index -1 and is compared with entry 0.
     */
    public Double getChangeFromPrevious() {
        int myIndex = entries.indexOf(this);
        return (myIndex >= entries.size() - 1)
                ? null
                : (this.weight - entries.get(myIndex + 1).weight);
    }

    public Date getDate() {
        return date;
    }

    public Integer getWeekNumber() {
        return PregnancyCalendar.getInstance().getWeeksFromStart(date);
    }

    /**
     * Null data, or a list that already has entries, leaves the list as it is. On a parse failure
     * the error is logged, and any entries added before it stay in the list unsorted.
     */
    public static void loadEntries(String plistData) {
        if (plistData == null) {
            return;
        }

        if (entries.size() > 0) {
            return;
        }

        try {
            NSArray array = (NSArray) PropertyListParser.parse(IOUtils.toByteArray(plistData));
            for (int i = 0; i < array.count(); i++) {
                NSDictionary entryDictionary = (NSDictionary) array.objectAtIndex(i);
                WeightEntry newEntry = new WeightEntry(entryDictionary);
                entries.add(newEntry);
            }

            Collections.sort(entries, Collections.reverseOrder());
        } catch (Exception e) {
            Log.e("Model", "Failed to load weight records", e);
        }
    }

    /**
     * The base constructor reads the guid, and weight and date are read from the same dictionary.
     */
    private WeightEntry(NSDictionary dictionary) {
        super(dictionary);
        FieldReader reader = new FieldReader(dictionary);
        this.weight = reader.getDouble("weight");
        this.date = reader.getDate("date");
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }


    @Override
    public NSDictionary toPlist() {
        NSDictionary dictionary = super.toPlist();
        dictionary.put("weight", this.weight);
        dictionary.put("date", this.date);
        return dictionary;
    }
    public Double getWeight() {
        return weight;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
