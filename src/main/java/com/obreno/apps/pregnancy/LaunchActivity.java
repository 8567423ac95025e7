/*
 * Entry screen that starts crash reporting and loads the saved user profile. It routes to the
 * disclaimer when the profile has no due date, otherwise to the main screen, clearing the task in
 * both cases. Before leaving it copies the due date into PregnancyCalendar and seeds the
 * weight-unit preference from the app config on first run. When ads are enabled and an earlier
 * registration send failed, it retries the send on a background RegistrationTask, which clears the
 * failure flag once the extractor returns.
 */
package com.obreno.apps.pregnancy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obreno.apps.pregnancy.d.AppConfig;
import com.obreno.apps.pregnancy.d.ConfigFactory;
import com.obreno.apps.pregnancy.format.PregnancyCalendar;
import com.obreno.apps.pregnancy.model.UserProfile;
import com.obreno.apps.pregnancy.service.EventTracker;
import com.obreno.apps.pregnancy.service.JsonExtractor;
import com.obreno.apps.pregnancy.service.PreferenceStore;
import com.obreno.apps.pregnancy.view.more.DisclaimerActivity;
import com.parkwayhealth.Maternity.R;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends Activity {

    private UserProfile profile;

    private boolean isDueDateMissing() {
        return profile.getDueDate() == null;
    }

    /**
     * Runs after the pref_due_date parse in onCreate, so a non-null profile due date is what
     * PregnancyCalendar ends up holding.
     */
    private void syncDueDate() {
        Date dueDate = profile.getDueDate();
        if (dueDate != null) {
            PregnancyCalendar.getInstance().setDueDate(dueDate);
        }
    }

    private void setDefaultWeightUnit() {
        PreferenceStore store = PreferenceStore.getInstance();
        // Only fills the preference when it is absent, so a unit already stored survives later
        // launches.
        if (!store.contains(this, "pref_weight_unit_metric")) {
            AppConfig appConfig = ConfigFactory.getConfig().getConfig();
            store.putBoolean(this, "pref_weight_unit_metric",
                    appConfig.isInternational());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        Context context = getApplicationContext();
        EventTracker tracker = ConfigFactory.getConfig().getEventTracker();
        tracker.setContext(context);
        // The profile must be loaded before isDueDateMissing and trackProfile read it.
        profile = UserProfile.getInstance();
        profile.loadPreferences(this);
        tracker.trackProfile(profile);

        if (isDueDateMissing()) {
            Intent intent = new Intent(this, DisclaimerActivity.class);
            intent.putExtra("title", getString(R.string.more_disclaimer_page_title));
            intent.putExtra("resource", R.raw.disclaimer);
            // NEW_TASK with CLEAR_TASK starts the target in a fresh task and removes this activity
            // from the back stack, so Back does not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            // The launch count is raised only on the path to the main screen; a launch that goes
            // to the disclaimer is not counted here.
            UpgradeManager.getInstance().incrementLaunchCount(context);
            String dueDate = PreferenceStore.getInstance().getString(context, "pref_due_date", null);
            if (dueDate != null) {
                try {
                    Date date = PregnancyCalendar.dateFormat.parse(dueDate);
                    PregnancyCalendar.getInstance().setDueDate(date);
                } catch (ParseException e) {
                    Log.e("ERROR", "Error parsing due date: " + dueDate);
                }
            }
            tracker.trackWeekProperties();
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        syncDueDate();
        setDefaultWeightUnit();

        AppConfig appConfig = ConfigFactory.getConfig().getConfig();
        PreferenceStore preferences = PreferenceStore.getInstance();
        if (appConfig.showsAds() && preferences.getBoolean(this, "pref_did_fail_to_send_registration_record")) {
            try {
                // Exactly one JSON object, built from the configured registration fields, is
                // passed; doInBackground reads only params[0].
                new RegistrationTask(this).execute(profile.toJson(appConfig.getRegistrationFields()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setVisible(true);
    }

    private static class RegistrationTask extends AsyncTask<JSONObject, Void, String> {
        @SuppressLint("StaticFieldLeak")
        Context context;

        RegistrationTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(JSONObject... params) {
            // Stays "Error" when no extractor is configured or parseString throws, and that is the
            // value onPostExecute logs.
            String jsonResult = "Error";
            JsonExtractor extractor = ConfigFactory.getConfig().getJsonExtractor();
            if (extractor != null) {
                try {
                    jsonResult = extractor.parseString(params[0]);
                    Log.i("Registration", "JSON Result: " + jsonResult);
                    if (context != null) {
                        // Clearing the flag after a successful parse stops the send from being
                        // retried on the next launch; after a failure the flag stays set, so the
                        // retry repeats.
                        PreferenceStore.getInstance().remove(context, "pref_did_fail_to_send_registration_record");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return jsonResult;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("HTTPAsyncTask", result);
        }
    }
}
