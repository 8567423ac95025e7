package com.obreno.apps.pregnancy.model;

import android.util.SparseArray;

import com.obreno.apps.pregnancy.format.FieldReader;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DiagramLabel implements Serializable
{
    private String   text;
    private int      positionX;
    private int      positionY;

    /**
     * Keyed by week number, which is parsed from the root dictionary's keys.
     */
    private static SparseArray<List<DiagramLabel>> itemsByKey = new SparseArray<>();

    public DiagramLabel(FieldReader reader) {
        text =  reader.getText("text");
        positionX = reader.getInteger("x");
        positionY = reader.getInteger("y");
    }

    public static void loadLabels(InputStream xmlInputStream) {

        // Loads only once per process; later calls are ignored.
        if (itemsByKey.size() > 0) return;

        try {

            final com.dd.plist.NSDictionary rootDict = (com.dd.plist.NSDictionary) com.dd.plist.PropertyListParser.parse(org.apache.commons.io.IOUtils.toByteArray(xmlInputStream));

            FieldReader reader = new FieldReader(rootDict);

            for (String key : reader.getKeys()) {

                final com.dd.plist.NSArray labels = (com.dd.plist.NSArray) reader.getRaw(key);

                List<DiagramLabel> items = new ArrayList<>();

                for (com.dd.plist.NSObject node : labels.getArray()) {
                    com.dd.plist.NSDictionary plistDict = (com.dd.plist.NSDictionary) node;

                    FieldReader innerReader = new FieldReader(plistDict);

                    // Entries with empty text are dropped.
                    if (innerReader.getText("text").length() > 0) {
                        items.add(new DiagramLabel(innerReader));
                    }
                }
                // A non-numeric key throws NumberFormatException, which is rethrown below. Weeks
                // stored before it stay, and the size check above then skips any reload.
                itemsByKey.put(Integer.valueOf(key), items);
            }

        } catch (Exception ex) {
            throw new RuntimeException("Failed to parse plistData", ex);
        }
    }

    public static List<DiagramLabel> getLabels(int week) {
        // Returns null for a week with no entry, not an empty list.
        return itemsByKey.get(week);
    }

    public String getText() {
        return text;
    }

    public int getPositionX() {
        return positionX;
    }

    public int getPositionY() {
        return positionY;
    }
}
