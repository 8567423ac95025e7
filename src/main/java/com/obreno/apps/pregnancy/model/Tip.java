package com.obreno.apps.pregnancy.model;

import android.util.SparseArray;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.obreno.apps.pregnancy.format.FieldReader;
import com.obreno.apps.pregnancy.format.PregnancyCalendar;
import java.util.Set;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class Tip implements Serializable {
    private String tipId;
    private String title;
    private String content;
    private String todoContent;
    private Boolean todo;
    private Boolean mdVisit;
    private String detailUrl;
    /**
     * Filled by parseTips when it is called with cached=true, and read back by getCachedTips and
     * by later cached parseTips calls.
     */
    private static SparseArray<List<Tip>> cache = new SparseArray<List<Tip>>();
    /**
     * Filled by loadWeeklyTips and read by getTipsForWeek, so loadWeeklyTips has to run first.
     */
    private static SparseArray<List<Tip>> tipsByWeek = new SparseArray<List<Tip>>();

    public String getDetailUrl() {
        return detailUrl;
    }

    private Tip(FieldReader reader) {
        tipId = reader.getText("tipID");
        title = reader.getText("title");
        content = reader.getText("content");
        todoContent = reader.getText("todoContent");
        todo = reader.getBoolean("todo");
        mdVisit = reader.getBoolean("mdVisit");
        detailUrl = reader.getText("detailURL");
    }

    public static List<Tip> getTipsForWeek(int week) {
        PregnancyCalendar cal = PregnancyCalendar.getInstance();

        Integer currentWeek = cal.getCurrentWeek();
        // If the week has no entry, get returns null and the ArrayList copy constructor throws.
        // The copy means the trimming below never changes the stored list.
        List<Tip> weeklyTips = new ArrayList<Tip>(tipsByWeek.get(week));

        // In the current week, drop the leading tips for the days that haven't come yet
        // (the weekly lists are stored in reverse order).
        if (currentWeek != null && week == currentWeek) {
            // Example: 45 days pregnant in week 6 gives 7 - (45 - 42) - 1 = 3, so the first three
            // tips are dropped. At 48 days it gives 0, so the whole week is kept.
            int tipsToRemove = 7 - (cal.getDaysPregnant() - (currentWeek * 7)) - 1;
            List<Tip> tipsToDrop = new ArrayList<Tip>();
            int i = 0;
            for (Tip tip : weeklyTips) {
                if (i < tipsToRemove) {
                    tipsToDrop.add(tip);
                }

                i++;
            }

            // Tip does not override equals, so removeAll matches the collected tips by identity.
            weeklyTips.removeAll(tipsToDrop);
        }

        return weeklyTips;
    }

    public static List<Tip> getCachedTips(int week) {
        return cache.get(week);
    }

    public TodoItem toTodoItem(Tip sourceTip) {
        if (StringUtils.equals(tipId, sourceTip.tipId) && todoContent != null) {
            String listCategory = getTodo() ? "DoctorSaysToDo" : "DoctorSaysQuestion";
            return new TodoItem(tipId, todoContent, listCategory, getTipId());
        }

        return null;
    }

    public String getTipId() {
        return tipId;
    }

    public String getTitle() {
        return title;
    }

    public String getTodoContent() {
        return todoContent;
    }

    public Boolean getMdVisit() {
        return mdVisit;
    }

    public Boolean getTodo() {
        return todo;
    }

    public String getContent() {
        return content;
    }

    /**
     * When cached is true and the cache is non-empty, the stream is never read and the cache
     * object itself is returned. Otherwise every top-level key has to be an integer week string
     * that maps to an array of dictionaries. Any parse or cast failure is rethrown as a
     * RuntimeException.
     */
    public static SparseArray<List<Tip>> parseTips(InputStream readStream, boolean cached) {
        if (cached && cache.size() > 0) {
            return cache;
        }
        SparseArray<List<Tip>> tips = new SparseArray<List<Tip>>();
        try {
            NSDictionary dictionary = (NSDictionary) PropertyListParser.parse(IOUtils.toByteArray(readStream));
            FieldReader fieldReader = new FieldReader(dictionary);
            for (String key : fieldReader.getKeys()) {
                NSObject[] entries = ((NSArray) fieldReader.getRaw(key)).getArray();
                List<Tip> tipList = new ArrayList<Tip>();
                for (NSObject entry : entries) {
                    FieldReader tipFields = new FieldReader((NSDictionary) entry);
                    Set<String> tipKeys = tipFields.getKeys();
                    // Entries that have a promoApp key of any value are left out of the week's
                    // list.
                    if (!tipKeys.contains("promoApp")) {
                        Tip tip = new Tip(tipFields);
                        tipList.add(tip);
                    }
                }
                tips.put(Integer.valueOf(key), tipList);
            }
            if (cached) {
                cache = tips;
            }
            return tips;
        } catch (Exception e) {
            throw new RuntimeException("Failed to parse plistData", e);
        }
    }

    /**
     * Once tipsByWeek holds any week, this returns without reading the stream. Unlike parseTips,
     * it keeps promoApp entries.
     */
    public static void loadWeeklyTips(InputStream readStream) {
        if (tipsByWeek.size() > 0) {
            return;
        }
        try {
            NSDictionary dictionary = (NSDictionary) PropertyListParser.parse(IOUtils.toByteArray(readStream));
            FieldReader fieldReader = new FieldReader(dictionary);
            for (String key : fieldReader.getKeys()) {
                NSObject[] entries = ((NSArray) fieldReader.getRaw(key)).getArray();
                List<Tip> tipList = new ArrayList<Tip>();
                for (NSObject entry : entries) {
                    FieldReader tipFields = new FieldReader((NSDictionary) entry);
                    Tip tip = new Tip(tipFields);

                    tipList.add(tip);
                }

                // Reversing the list puts the tips that the current-week trimming removes at the
                // front.
                Collections.reverse(tipList);
                tipsByWeek.put(Integer.valueOf(key), tipList);
            }
        } catch (Exception e) {
            throw new RuntimeException("Failed to parse plistData", e);
        }
    }

}
