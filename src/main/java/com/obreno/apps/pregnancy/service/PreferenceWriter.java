/*
 * Saves the non-null fields of a user profile into PreferenceStore, one fixed key per field. A
 * null field leaves the value already stored under its key, so saving a partial profile does not
 * clear the rest. Dates are stored as yyyy.MM.dd text, the same pattern
 * PregnancyCalendar.dateFormat uses. Saving a due date also updates the shared PregnancyCalendar,
 * so week calculations follow the new date straight away.
 */
package com.obreno.apps.pregnancy.service;

import android.content.Context;

import com.obreno.apps.pregnancy.format.PregnancyCalendar;
import com.obreno.apps.pregnancy.model.Gender;
import com.obreno.apps.pregnancy.model.UserProfile;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stores information globally
 */
public class PreferenceWriter {

    public void saveProfile(UserProfile profile, Context context) {

        PreferenceStore store = PreferenceStore.getInstance();
        String value;

        value = profile.getApplicationId();
        if (value != null) {
            store.putString(context, "pref_application_identifier", value);
        }
        // The due date is passed to the calendar as given, because setDueDate cuts it to midnight
        // itself.
        Date date = profile.getDueDate();
        if (date != null) {
            store.putString(context, "pref_due_date", createDateFormat().format(date));
            PregnancyCalendar.getInstance().setDueDate(date);
        }
        Gender gender = profile.getBabyGender();
        // Stored as the numeric code in text, which is the form FirebaseEventTracker parses back
        // with Integer.valueOf.
        if (gender != null) {
            store.putString(context, "pref_baby_gender", String.valueOf(gender.getCode()));
        }
        value = profile.getBabyName();
        if (value != null) {
            store.putString(context, "pref_baby_name", value);
        }
        date = profile.getDateOfBirth();
        if (date != null) {
            store.putString(context, "pref_date_of_birth", createDateFormat().format(date));
        }
        value = profile.getGivenName();
        if (value != null) {
            store.putString(context, "pref_given_name", value);
        }
        value = profile.getFamilyName();
        if (value != null) {
            store.putString(context, "pref_family_name", value);
        }
        value = profile.getEmail();
        if (value != null) {
            store.putString(context, "pref_email", value);
        }
        value = profile.getPostalCode();
        if (value != null) {
            store.putString(context, "pref_postal_code", value);
        }
        value = profile.getInsurance();
        if (value != null) {
            store.putString(context, "pref_insurance", value);
        }
        value = profile.getHospital();
        if (value != null) {
            store.putString(context, "pref_hospital", value);
        }
    }

    /**
     * Creates a new formatter on each call, so no formatter instance is shared between calls.
     */
    private static SimpleDateFormat createDateFormat() {
        return new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
    }
}
