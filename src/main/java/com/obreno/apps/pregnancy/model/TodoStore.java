/*
 * Holds two in-memory singleton stores, one for to-dos and one for appointment questions, and each
 * store keeps separate pending and completed lists. forType picks a store by ListType, and every
 * type other than TO_DO_LIST shares the question store. loadList fills an empty store from a
 * serialized plist array and places each item by its completed flag. toPlist writes the pending
 * items and then the completed items back into one array. toggleCompleted moves an item between
 * the two lists as its flag flips.
 */
package com.obreno.apps.pregnancy.model;

import android.util.Log;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class TodoStore
        implements Serializable {
    /**
     * getPending returns this list itself, so callers' changes to it change the store; the same
     * goes for completedItems and getCompleted.
     */
    private final List<TodoItem> pendingItems = new ArrayList<TodoItem>();
    private final List<TodoItem> completedItems = new ArrayList<>();
    private static TodoStore todoStore = new TodoStore();

    private static final TodoStore questionStore = new TodoStore();

    public static TodoStore forType(ListType listType) {
        if (listType == ListType.TO_DO_LIST) {
            return todoStore;
        } else {
            return questionStore;
        }
    }

    /**
     * Returns a new list with the pending items first, then the completed ones. Changing it does
     * not touch the store.
     */
    private List<TodoItem> allItems() {
        List<TodoItem> items = new ArrayList<TodoItem>(this.pendingItems);
        items.addAll(this.completedItems);
        return items;
    }

    private void clearLists() {
        this.pendingItems.clear();
        this.completedItems.clear();
    }

    /**
     * Searches only the pending items. A null or empty id always gives false.
     */
    public boolean hasPendingSource(String sourceId) {
        return !StringUtils.isEmpty(sourceId) && this.findPendingBySource(sourceId) != null;
    }

    public boolean hasSource(String sourceId) {
        return this.findBySource(sourceId) != null;
    }


    public boolean containsItem(TodoItem item) {
        return this.pendingItems.contains(item) || this.completedItems.contains(item);
    }

    public NSArray toPlist() {
        return listToPlist(allItems());
    }

    /**
     * The flag is flipped first, and then the item is added to its new list and removed from the
     * old one. The add happens even if the item was not in the store before.
     */
    public void toggleCompleted(TodoItem todoItem) {

        todoItem.setCompleted(!todoItem.isCompleted());
        if (todoItem.isCompleted()) {
            this.completedItems.add(todoItem);
            this.pendingItems.remove(todoItem);
        } else {
            this.pendingItems.add(todoItem);
            this.completedItems.remove(todoItem);
        }
    }

    /**
     * Items whose sourceId is empty are skipped, so they never match.
     */
    private TodoItem findPendingBySource(String sourceId) {
        for (TodoItem item : this.pendingItems) {
            if (!StringUtils.isEmpty(item.getSourceId())) {
                if (item.getSourceId().equals(sourceId)) {
                    return item;
                }
            }
        }

        return null;
    }

    public void addPending(TodoItem todoItem) {
        this.pendingItems.add(todoItem);
    }

    public List<TodoItem> getPending() {
        return pendingItems;
    }

    public void removePending(TodoItem item) {
        pendingItems.remove(item);
    }

    public void removeCompleted(TodoItem item) {
        completedItems.remove(item);
    }

    /**
     * A null string, or a store that already holds any item, leaves the store unchanged. The
     * string is parsed as a plist array of item dictionaries. On failure the error is logged, and
     * any items added before the failure stay in the store.
     */
    public static void loadList(ListType listType, String plistData) {
        if (plistData == null) {
            return;
        }

        TodoStore store = forType(listType);
        if (store.pendingItems.size() > 0 || store.completedItems.size() > 0) {
            return;
        }
        try {
            NSArray array = (NSArray) PropertyListParser.parse(IOUtils.toByteArray(plistData));
            for (int i = 0; i < array.count(); i++) {
                NSDictionary todoDic = (NSDictionary) array.objectAtIndex(i);
                TodoItem item = new TodoItem(todoDic);
                if (item.isCompleted()) {
                    store.completedItems.add(item);
                } else {
                    store.pendingItems.add(item);
                }
            }
        } catch (Exception e) {
            Log.e("Model", "Failed to load list", e);
        }
    }

    /**
     * Walks pending items before completed ones, so a pending match wins over a completed item
     * with the same sourceId.
     */
    private TodoItem findBySource(String sourceId) {
        for (TodoItem item : this.allItems()) {
            if (!StringUtils.isEmpty(item.getSourceId())) {
                if (item.getSourceId().equals(sourceId)) {
                    return item;
                }
            }
        }

        return null;
    }

    public List<TodoItem> getCompleted() {
        return completedItems;
    }

    /**
     * Empties both stores in place, which lets the next loadList call fill them again.
     */
    public static void clearAll() {
        todoStore.clearLists();
        questionStore.clearLists();
    }


    /**
     * An empty list gives an empty NSArray. Otherwise each item's toPlist output is kept in list
     * order.
     */
    public static NSArray listToPlist(List<TodoItem> items) {
        if (items.isEmpty()) {
            return new NSArray();
        }

        NSObject[] nodes = new NSObject[items.size()];
        for (int ndx = 0; ndx < items.size(); ndx++) {
            nodes[ndx] = items.get(ndx).toPlist();
        }

        return new NSArray(nodes);
    }

    /**
     * Each list type carries a key string that getKey returns.
     */
    public static enum ListType
            implements Serializable {
        APPOINTMENT_QUESTIONS("pref_appointment_questions"),
        TO_DO_LIST("pref_todo_list");

        private String key;

        private ListType(String keyHint) {
            this.key = keyHint;
        }

        public String getKey() {
            return key;
        }
    }

}
