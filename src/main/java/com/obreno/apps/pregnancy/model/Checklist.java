package com.obreno.apps.pregnancy.model;

import android.util.Log;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.obreno.apps.pregnancy.d.ConfigFactory;
import com.obreno.apps.pregnancy.format.FieldReader;
import com.obreno.apps.pregnancy.service.EventTracker;
import com.parkwayhealth.Maternity.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class Checklist implements Serializable
{
    private static Checklist babyShopping;
    private static Checklist hospital;
    private static Checklist mdVisitQuestions;
    private static Checklist mdVisitSymptoms;
    /**
     * Every checklist whose plist parsed without error. logItem and logCheckedItem search it.
     * clearAll empties it along with the instances.
     */
    private static List<Checklist> checklists = new ArrayList<>();

    /**
     * Links each checklist's key to the category name given to its items for analytics and to the
     * raw resource that holds its default contents.
     */
    public enum ChecklistType {
        BABY_SHOPPING   ( "babyShopping", "Shopping", R.raw.baby_shopping_checklist),
        HOSPITAL        ( "hospital", "Hospital", R.raw.hospital_checklist),
        MDVISIT_QUESTIONS( "mdVisitQuestions", "Question", R.raw.mdvisit_questions),
        MDVISIT_SYMPTOMS  ( "mdVisitSymptoms", "Symptom", R.raw.mdvisit_symptoms);

        private String key;
        private final String displayName;
        int resId;

        ChecklistType(String key, String displayName, int resId) {
            this.key = key;
            this.displayName = displayName;
            this.resId = resId;
        }

        /**
         * Matches the key exactly and throws a RuntimeException for any key that no constant has.
         */
        public static ChecklistType fromKey(String key) {

            for (ChecklistType checklistType : values()) {
                if (checklistType.getKey().equals(key)) {
                    return checklistType;
                }
            }
            throw new RuntimeException("Failed to find checklist type with name: " + key);
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getKey() {
            return key;
        }

        public int getResId() {
            return resId;
        }
    }

    /**
     * A titled group of items. toPlist writes it with the same "category" and "list" keys that
     * loadFromPlist reads.
     */
    public static class Section {

        private String title;
        private List<TodoItem> items;

        public NSDictionary toPlist() {

            NSDictionary dict = new NSDictionary();
            dict.put("category", title);
            dict.put("list", TodoStore.listToPlist(items));
            return dict;
        }

        private Section(String title, List<TodoItem> items) {
            this.title = title;
            this.items = items;
        }

        public int countChecked() {

            int result = 0;
            for (TodoItem item : items) {
                if (item.isCompleted()) result++;
            }
            return result;
        }

        public int getItemCount() {
            return items.size();
        }
    }


    private List<Section> sections = new ArrayList<>();
    private List<Object> items = new ArrayList<>();


    public static void logItem(TodoItem item) {

        // Reports the item's position for every loaded checklist that contains it
        for (Checklist checklist : checklists) {

            // The index is the item's position within its own section, not within the whole
            // checklist. For example, the third item of the second section reports 2.
            int index = checklist.indexOfItem(item);

            if (index != -1) {

                ConfigFactory.getConfig().getEventTracker().trackChecklistItem(item, index);
            }
        }
    }

    /**
     * Uses the same search as logItem but reports only items that are now completed, so unchecking
     * an item sends nothing.
     */
    public static void logCheckedItem(TodoItem item) {

        for (Checklist checklist : checklists) {

            int index = checklist.indexOfItem(item);

            if (index != -1) {

                EventTracker analytics = ConfigFactory.getConfig().getEventTracker();

                if (item.isCompleted()) {
                    analytics.trackChecklistItem(item, index);
                }
            }
        }
    }

    private void rebuildItems() {

        // Clearing and re-adding every title and item in section order keeps the flat list
        // matching sections after addItem.
        items.clear();

        for (Section section : sections) {

            items.add(section.title);
            for (TodoItem item : section.items) {
                items.add(item);
            }
        }
    }

    public static void clearAll() {

        babyShopping = null;
        hospital = null;
        mdVisitQuestions = null;
        mdVisitSymptoms = null;
        checklists.clear();
    }

    public void addItem(TodoItem item, int sectionIndex) {

        // sectionIndex must lie between 0 and getSectionCount() - 1, otherwise
        // IndexOutOfBoundsException is thrown.
        sections.get(sectionIndex).items.add(item);
        rebuildItems();
    }

    public List<TodoItem> getItems(int sectionIndex) {
        return sections.get(sectionIndex).items;
    }

    public String getSectionTitle(int sectionIndex) {
        return sections.get(sectionIndex).title;
    }

    public int getSectionCount() {
        return sections.size();
    }

    /**
     * Returns the index within the first section that contains the item, or -1 if no section does.
     */
    private int indexOfItem(TodoItem item) {

        int result;

        for (Section section : sections) {

            result = section.items.indexOf(item);
            if (result != -1)
                return result;
        }

        return -1;
    }

    public Section getSection(String title) {

        for (Section section : sections) {
            if (section.title.equals(title))
                return section;
        }

        throw new RuntimeException("Failed to find section with title: " + title);
    }

    /**
     * Removes the item from the first section that holds it and from the flat list directly,
     * without a rebuild. An item that is not found leaves both lists unchanged.
     */
    public void removeItem(TodoItem item) {
        for (Section section : sections) {
            if (section.items.contains(item)) {
                section.items.remove(item);
                items.remove(item);
                return;
            }
        }
    }

    public void loadFromPlist(ChecklistType type, String checklist, String virtualChild) {

        // A null plist leaves this checklist empty and keeps it out of the static list.
        if (checklist == null) {
            return;
        }

        try {

            // The root is an array of dictionaries, each with a "category" text and a "list" array
            // of item dictionaries.
            final NSArray root = (NSArray) PropertyListParser.parse(IOUtils.toByteArray(checklist));

            for (int i = 0; i < root.count(); i++) {
                final NSDictionary itemPlist = (NSDictionary) root.objectAtIndex(i);
                final FieldReader reader = new FieldReader(itemPlist);

                final NSArray list = (NSArray) reader.getRaw("list");
                final List<TodoItem> modelList = new ArrayList<>(list.count());
                final String category = reader.getText("category");

                // The title is added before its items, giving the same order that rebuildItems
                // produces.
                items.add(category);

                for (int j = 0; j < list.count(); j++) {
                    NSDictionary entry = (NSDictionary) list.objectAtIndex(j);
                    TodoItem item = new TodoItem(entry);

                    // Analytics - make sure all items have a unique id and category
                    item.setAnalyticsCategory(type.getDisplayName());
                    if (StringUtils.isEmpty(item.getSourceId())) {
                        // An item with no source id at section 1, position 4 gets the analytics id
                        // "1-4".
                        item.setAnalyticsId(i + "-" + j);
                    } else {
                        item.setAnalyticsId(item.getSourceId());
                    }

                    // Only symptom items receive the virtualChild value through onUpdated.
                    if (type == ChecklistType.MDVISIT_SYMPTOMS) {
                        item.onUpdated(virtualChild);
                    }

                    modelList.add(item);
                    items.add(item);
                }

                Section section = new Section(category, modelList);
                sections.add(section);
            }

            // The checklist is registered only after every section has parsed. If parsing fails
            // partway, the sections and items parsed so far stay in place, but logItem and
            // logCheckedItem skip this checklist.
            checklists.add(this);

        } catch (Exception ex) {
            Log.e("Model", "Failed to load list", ex);
        }
    }

    public NSArray toPlist() {

        NSArray result = new NSArray(sections.size());

        int i = 0;
        for (Section section : sections) {
            // Sections are written by position, in the same order as they were loaded.
            result.setValue(i++, section.toPlist());
        }

        return result;
    }

    public static void initChecklist(ChecklistType type, String plist, String virtualChild) {

        // Each type's instance is created and loaded at most once. Later calls with other plist
        // data are ignored until clearAll nulls the field, and the instance is kept even if its
        // load failed.
        switch (type) {
            case BABY_SHOPPING:
                if (babyShopping == null) {
                    babyShopping = new Checklist();
                    babyShopping.loadFromPlist(type, plist, virtualChild);
                }
                break;
            case HOSPITAL:
                if (hospital == null) {
                    hospital = new Checklist();
                    hospital.loadFromPlist(type, plist, virtualChild);
                }
                break;
            case MDVISIT_QUESTIONS:
                if (mdVisitQuestions == null) {
                    mdVisitQuestions = new Checklist();
                    mdVisitQuestions.loadFromPlist(type, plist, virtualChild);
                }
                break;
            case MDVISIT_SYMPTOMS:
                if (mdVisitSymptoms == null) {
                    mdVisitSymptoms = new Checklist();
                    mdVisitSymptoms.loadFromPlist(type, plist, virtualChild);
                }
                break;
        }
    }


    /**
     * Titles are returned in section order, so array index i matches sectionIndex i in the other
     * accessors.
     */
    public String [] getSectionTitles() {
        final String[] result = new String[sections.size()];

        for (int i = 0; i < sections.size(); i++) {
            result[i] = sections.get(i).title;
        }
        return result;
    }

    public List<Object> getAllItems() {
        return items;
    }

    /**
     * Returns null for a type that has not been initialised yet or has been cleared by clearAll.
     */
    public static Checklist getChecklist(ChecklistType type) {

        switch (type) {
            case BABY_SHOPPING:
                return babyShopping;
            case HOSPITAL:
                return hospital;
            case MDVISIT_QUESTIONS:
                return mdVisitQuestions;
            case MDVISIT_SYMPTOMS:
                return mdVisitSymptoms;
            default:
                throw new RuntimeException("Failed to find checklist of type: " + type.getKey());
        }
    }


}
