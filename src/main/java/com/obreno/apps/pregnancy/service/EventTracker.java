/*
 * Contract for the app's analytics tracker. It covers content views, checklist and doctor items,
 * profile details, free-form and named events, and per-user property flags. setContext supplies
 * the Android context that an implementation needs before it can send anything.
 */
package com.obreno.apps.pregnancy.service;

import android.content.Context;

import com.obreno.apps.pregnancy.model.Tip;
import com.obreno.apps.pregnancy.model.TodoItem;
import com.obreno.apps.pregnancy.model.UserProfile;

public interface EventTracker {

    /**
     * User properties and the key strings sent for them. The numeric id passed to each constant is
     * not stored; only the key is kept and returned by getKey.
     */
    enum UserProperty {

        APP_TYPE(1, "app_type"),
        CUSTOMER_TYPE(2, "customer_type"),
        STARTING_WEEK(3, "starting_week"),
        CURRENT_WEEK(4, "week"),
        CURRENT_TRIMESTER(5, "trimester"),
        WEIGHT(6, "weight_tracker_user"),
        KICK(7, "kick_counter_user"),
        CONTRACTION(8, "contraction_timer_user"),
        MD_VISIT(9, "md_visit_user"),
        TODO(10, "to_do_user"),
        CHECKLIST(11, "checklist_user"),
        DOC_SAYS_TODO(12, "doc_says_todo_user"),
        APPOINTMENT_QUESTION(13, "appt_questions_user"),
        BABY_GENDER(14, "baby_gender"),
        DIARY_USER(15, "diary_user"),
        BIRTH_WEEK(16, "birth_week"),
        POSTAL_CODE(17, "postal_code"),
        AGE(18, "age");

        private String key;

        UserProperty(int id, String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    void reset();
    void setContext(Context context);
    void trackDetailView(Tip tip, int week, int rowIndex);
    void trackProfile(UserProfile profile);
    void trackChecklistItem(TodoItem item, int index);
    void trackDoctorTip(TodoItem item, int week, int rowIndex);
    /**
     * Marks the given property as set for the current user.
     */
    void setFlag(UserProperty key);
    void logEvent(String event);
    void trackSelection(String item_id, String type);
    void trackExtra(String action, String type, String value);
    void trackWeekProperties();
    void trackIntroView(Tip tip, int week, int rowIndex);
    void trackNamedEvent(String name, String value);
}
