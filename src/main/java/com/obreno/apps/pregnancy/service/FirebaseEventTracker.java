/*
 * Sends app analytics to Firebase through one shared instance. setContext must run first because
 * it creates the FirebaseAnalytics handle, and until then every method that checks the handle
 * returns without sending. Detail, intro and doctor-tip views at week 11, row 0 send a fixed pair
 * of events when the configuration's ad flag is on, and otherwise fall back to selection or
 * wishlist events. On non-English devices, doctor tips are reported with titles from the English
 * weekly content, which is loaded once on first use.
 */
package com.obreno.apps.pregnancy.service;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obreno.apps.pregnancy.UpgradeManager;
import com.obreno.apps.pregnancy.d.ConfigFactory;
import com.obreno.apps.pregnancy.format.PregnancyCalendar;
import com.obreno.apps.pregnancy.model.Frequency;
import com.obreno.apps.pregnancy.model.Gender;
import com.obreno.apps.pregnancy.model.Tip;
import com.obreno.apps.pregnancy.model.TodoItem;
import com.obreno.apps.pregnancy.model.UserProfile;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Records analytics events to Firebase
 */
public class FirebaseEventTracker implements EventTracker {

    private static EventTracker instance;
    private SparseArray<List<Tip>> weeklyContent;
    private Context context;
    private FirebaseAnalytics analytics;
    /**
     * Both values are read once, when the instance is created, so later locale or configuration
     * changes are not picked up.
     */
    private boolean featureEnabled = ConfigFactory.getConfig().getConfig().showsAds();
    private boolean isEnglish = Locale.getDefault().getLanguage().startsWith("en");

    private FirebaseEventTracker() {
    }

    /**
     * Copies the current configuration and switches only its locale, so English resources can be
     * read without changing the app's own resources.
     */
    private Configuration getEnglishConfiguration() {
        Configuration englishResource = new Configuration(context.getResources().getConfiguration());
        englishResource.setLocale(new Locale("en"));

        return englishResource;
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static EventTracker getInstance() {
        if (instance == null) {
            instance = new FirebaseEventTracker();
        }
        return instance;
    }

    /**
     * Loads once and then caches, and it needs the context to be set. The English resource context
     * makes the tip titles English whatever the device language is.
     */
    private void loadWeeklyContent() {

        if (weeklyContent != null) {
            return;
        }
        int content_id = ConfigFactory.getConfig().getConfig().getTipsRawResource(Frequency.WEEKLY);
        Resources res = context.createConfigurationContext(getEnglishConfiguration()).getResources();
        weeklyContent = Tip.parseTips(res.openRawResource(content_id), false);
    }

    public void setContext(Context context) {
        this.context = context;
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public void reset() {
    }

    public void trackWeekProperties() {
        if (analytics == null) {
            return;
        }
        PregnancyCalendar cal = PregnancyCalendar.getInstance();
        PreferenceStore pref = PreferenceStore.getInstance();
        // Gender is stored as its numeric code in text, with the unknown code as the default, and
        // a non-numeric value makes Integer.valueOf throw. Week and trimester are sent only while
        // the current week is in range.
        String genderCode = pref.getString(context, "pref_baby_gender", String.valueOf(Gender.UNKNOWN.getCode()));
        if (cal.isWeekInRange()) {
            analytics.setUserProperty(UserProperty.CURRENT_WEEK.getKey(), String.valueOf(cal.getCurrentWeek()));
            analytics.setUserProperty(UserProperty.CURRENT_TRIMESTER.getKey(), String.valueOf(cal.getTrimester()));
        }
        analytics.setUserProperty(UserProperty.STARTING_WEEK.getKey(), String.valueOf(UpgradeManager.getInstance().getFirstLaunchWeek(context)));
        analytics.setUserProperty(UserProperty.BABY_GENDER.getKey(), Gender.fromCode(Integer.valueOf(genderCode)).getLabel());
    }

    public void trackDetailView(Tip tip, int week, int rowIndex) {

        // The events fire only with the feature enabled, week 11 and row 0.
        if (shouldTrackDetail(week, rowIndex)) {

            Bundle params = new Bundle();
            params.putString("item_id", "View Detail Content");
            logEventBundle("acme_labs", params);
            logEvent("acme_labs_view_detail");
        }
    }

    public void trackWishlistAdd(String title, String category) {
        if (analytics == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("item_name", title);
        params.putString("item_category", category);
        analytics.logEvent("add_to_wishlist", params);
    }

    public void trackDoctorTip(TodoItem item, int week, int rowIndex) {

        setFlag(UserProperty.TODO);
        if (shouldTrackDetail(week, rowIndex)) {

            Bundle params = new Bundle();
            params.putString("item_id", "Discuss with Doctor");
            logEventBundle("acme_labs", params);
            logEvent("acme_labs_discuss_with_doctor");
        }
        else {

            TodoItem weekly = null;
            if (!isEnglish) {
                weekly = findWeeklyTip(item, week);
            }
            item = weekly == null ? item : weekly;

            trackWishlistAdd(item.getTodo(), "doctor_says_tip");
        }
    }

    public void trackIntroView(Tip tip, int week, int rowIndex) {
        if (shouldTrackDetail(week, rowIndex)) {

            Bundle params = new Bundle();
            params.putString("item_id", "View Intro Content");
            logEventBundle("acme_labs", params);
            logEvent("acme_labs_view_intro");
        }
        else {

            // Outside the special case, the week becomes the content id, for example "Week-12",
            // under the type doctor_says.
            String title = "Week-" + week;
            trackSelection(title, "doctor_says");
        }
    }

    public void trackChecklistItem(TodoItem item, int index) {

        // Items whose analytics category starts with "mdVisit" flag appointment questions, and all
        // others flag the checklist. In both cases a wishlist event carries the item text and its
        // category.
        boolean isAppointment = item.getAnalyticsCategory().startsWith("mdVisit");
        setFlag(isAppointment ? UserProperty.APPOINTMENT_QUESTION : UserProperty.CHECKLIST);
        trackWishlistAdd(item.getTodo(), item.getAnalyticsCategory());
    }

    /**
     * The result depends only on the week. It is the first tip of that week whose toTodoItem
     * result is not null, or null if no tip converts.
     */
    private TodoItem findWeeklyTip(TodoItem item, int week) {

        loadWeeklyContent();

        List<Tip> tips = weeklyContent.get(week);
        for (Tip t : tips) {

            TodoItem weeklyItem = t.toTodoItem(t);
            if (weeklyItem != null) {
                return weeklyItem;
            }
        }
        return null;
    }

    /**
     * Properties act as flags that hold the value "1".
     */
    public void setFlag(UserProperty key) {
        setUserProperty(key, "1");
    }

    public void setUserProperty(UserProperty key, String value) {
        if (analytics == null) {
            return;
        }
        analytics.setUserProperty(key.getKey(), value);
    }

    /**
     * The type argument is used as the event name, and name is sent as the "name" parameter.
     */
    public void trackNamedEvent(String name, String type) {
        if (analytics == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("name", name);
        analytics.logEvent(type, params);
    }

    /**
     * True only when the ad flag is on, the week is 11 and the row is the first.
     */
    private boolean shouldTrackDetail(int week, int rowIndex) {

        return featureEnabled && isWeek11(week) && rowIndex == 0;
    }

    private boolean isWeek11(int week) {
        return week == 11;
    }

    public void logEvent(String event) {

        if (analytics == null) {
            return;
        }
        analytics.logEvent(event, null);
    }

    public void trackSelection(String item_id, String type) {

        if (analytics == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("item_id", item_id);
        params.putString("content_type", type);
        analytics.logEvent("select_content", params);
    }

    public void trackExtra(String name, String key, String value) {
    }

    public void logEventBundle(String event, Bundle params) {
        if (analytics == null) {
            return;
        }
        analytics.logEvent(event, params);
    }

    /**
     * Each field is sent only when it is present, and age is computed against the current date.
     */
    public void trackProfile(UserProfile profile) {

        if (profile.getDateOfBirth() != null) {
            String age = calculateAge(new Date(), profile.getDateOfBirth()).toString();
            setUserProperty(UserProperty.AGE, age);
        }
        if (profile.getPostalCode() != null) {
            setUserProperty(UserProperty.POSTAL_CODE, profile.getPostalCode());
        }
    }

    /**
     * Takes the year difference and subtracts one if the birthday has not yet come this year. For
     * example, a 30-year difference with birth on day 15 and today on day 10 of the same month
     * gives 29.
     */
    private static Integer calculateAge(Date today, Date birthDate) {

        Calendar born = toCalendar(birthDate);
        Calendar now = toCalendar(today);

        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (born.get(Calendar.MONTH) > now.get(Calendar.MONTH) ||
            (born.get(Calendar.MONTH) == now.get(Calendar.MONTH) && born.get(Calendar.DAY_OF_MONTH) > now.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    private static Calendar toCalendar(Date date) {

        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(date);

        return cal;
    }
}
