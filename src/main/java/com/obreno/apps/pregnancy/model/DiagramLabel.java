/*
 * Loads text labels with x and y positions from a plist dictionary whose keys are week numbers,
 * parsing once and caching the labels per week for getLabels.
 */
package com.obreno.apps.pregnancy.model;

import android.util.SparseArray;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.obreno.apps.pregnancy.format.FieldReader;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.io.IOUtils;

public class DiagramLabel implements Serializable
{
    private String   text;
    private int      positionX;
    private int      positionY;

    /**
     * Maps each week number, parsed from the plist key, to that week's labels that have non-empty
     * text.
     */
    private static SparseArray<List<DiagramLabel>> itemsByKey = new SparseArray<>();

    public DiagramLabel(FieldReader reader) {
        text =  reader.getText("text");
        positionX = reader.getInteger("x");
        positionY = reader.getInteger("y");
    }

    public static void loadLabels(InputStream xmlInputStream) {

        // Parses only while the map is empty. Nothing in this class clears it.
        if (itemsByKey.size() > 0) return;

        try {

            final NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(IOUtils.toByteArray(xmlInputStream));

            FieldReader reader = new FieldReader(rootDict);

            for (String key : reader.getKeys()) {

                final NSArray labels = (NSArray) reader.getRaw(key);

                List<DiagramLabel> items = new ArrayList<>();

                for (NSObject node : labels.getArray()) {
                    NSDictionary plistDict = (NSDictionary) node;

                    FieldReader innerReader = new FieldReader(plistDict);

                    // Entries with empty text are dropped, so a week can map to an empty list.
                    if (innerReader.getText("text").length() > 0) {
                        items.add(new DiagramLabel(innerReader));
                    }
                }
                // A key that is not an integer makes Integer.valueOf throw, and the exception is
                // rethrown as a RuntimeException below.
                itemsByKey.put(Integer.valueOf(key), items);
            }

        } catch (Exception ex) {
            throw new RuntimeException("Failed to parse plistData", ex);
        }
    }

    public static List<DiagramLabel> getLabels(int week) {
        // Returns null for a week whose number was never a key.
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
