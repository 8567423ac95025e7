/*
 * A to-do or question entry that round-trips through a plist dictionary and can be linked through
 * sourceId to the tip it came from. Items that have a sourceId compare and hash by it. Items
 * without one fall back to GUID equality from the base class. The analytics fields default to
 * "Unknown" and are written whenever they are non-empty.
 */
package com.obreno.apps.pregnancy.model;

import com.dd.plist.NSDictionary;
import java.io.Serializable;

import com.obreno.apps.pregnancy.format.FieldReader;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

public class TodoItem
        extends GuidEntity
        implements Serializable {
    private String todo;
    private String notes;
    private boolean completed;
    private String sourceId;
    private String analyticsCategory = "Unknown";
    private String analyticsId = "Unknown";

    public TodoItem() {
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    void setAnalyticsCategory(String analyticsCategory) {
        this.analyticsCategory = analyticsCategory;
    }

    void setAnalyticsId(String analyticsId) {
        this.analyticsId = analyticsId;
    }

    void onUpdated(String oldTodo) {
    }

    @Override
    public NSDictionary toPlist() {
        NSDictionary dictionary = super.toPlist();
        dictionary.put("todo", todo);
        if (this.completed) {
            dictionary.put("completed", true);
        }

        if (!StringUtils.isEmpty(notes)) {
            dictionary.put("notes", notes);
        }

        if (!StringUtils.isEmpty(sourceId)) {
            dictionary.put("sourceID", sourceId);
        }

        if (!StringUtils.isEmpty(analyticsCategory)) {
            dictionary.put("analyticsCategory", analyticsCategory);
        }

        if (!StringUtils.isEmpty(analyticsId)) {
            dictionary.put("analyticsId", analyticsId);
        }
        return dictionary;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getNotes() {
        return notes;
    }

    @Override
    public boolean equals(Object obj) {

        if (sourceId != null) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof TodoItem)) {
                return false;
            }

            TodoItem otherItem = (TodoItem) obj;
            return sourceId.equals(otherItem.sourceId);
        } else {
            return super.equals(obj);
        }
    }

    public void setTodo(String todo) {
        this.todo = todo;
    }

    @Override
    public int hashCode() {
        // Items with a sourceId are equal by it alone, so they hash by it alone.
        if (sourceId != null) {
            return sourceId.hashCode();
        }

        return super.hashCode();
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getTodo() {
        return todo;
    }

    public boolean isCompleted() {
        return completed;
    }

    public String getAnalyticsCategory() {
        return analyticsCategory;
    }

    /**
     * Tip.toTodoItem calls this. The guid comes from the random UUID that the base field
     * initializer assigns.
     */
    public TodoItem(String sourceId, String todo, String analyticsCategory, String analyticsIdentifier) {
        this.sourceId = sourceId;
        this.todo = todo;
        this.analyticsCategory = analyticsCategory;
        this.analyticsId = analyticsIdentifier;
    }

    /**
     * The base constructor reads the guid, and the other fields come from the same dictionary. A
     * missing completed key counts as false. An empty or missing analytics value keeps the
     * "Unknown" default.
     */
    public TodoItem(NSDictionary dictionary) {
        super(dictionary);
        FieldReader reader = new FieldReader(dictionary);
        this.todo = reader.getText("todo");
        this.notes = reader.getText("notes");
        this.completed = BooleanUtils.isTrue(reader.getBoolean("completed"));
        this.sourceId = reader.getText("sourceID");
        String queryCategory = reader.getText("analyticsCategory");
        if (!StringUtils.isEmpty(queryCategory)) {
            analyticsCategory = queryCategory;
        }

        String queryId = reader.getText("analyticsId");
        if (!StringUtils.isEmpty(queryId)) {
            analyticsId = queryId;
        }
    }
}
