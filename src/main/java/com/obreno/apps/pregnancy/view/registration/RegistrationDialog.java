/*
 * Shows a registration dialog that lists the configured optional profile fields, opens an editor
 * for each tapped row and, on save, stores the profile and starts MainActivity in a fresh task.
 * Each editor gets this dialog as its result listener and edits the shared UserProfile singleton
 * directly, and onComplete then redraws the rows and re-checks the Save button. Save stays
 * disabled until the profile reports itself complete for the listed fields. Submitting also sends
 * the profile as JSON on a background AsyncTask, whose outcome is kept only as a preference flag
 * and a log line.
 */
package com.obreno.apps.pregnancy.view.registration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obreno.apps.pregnancy.MainActivity;
import com.obreno.apps.pregnancy.UpgradeManager;
import com.obreno.apps.pregnancy.format.PregnancyCalendar;
import com.obreno.apps.pregnancy.d.ConfigFactory;
import com.obreno.apps.pregnancy.model.UserProfile;
import com.obreno.apps.pregnancy.service.EventTracker;
import com.obreno.apps.pregnancy.service.JsonExtractor;
import com.obreno.apps.pregnancy.service.PreferenceStore;
import com.obreno.apps.pregnancy.service.PreferenceWriter;
import com.obreno.apps.pregnancy.view.BaseDialogFragment;
import com.parkwayhealth.Maternity.R;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationDialog extends BaseDialogFragment implements FieldEditFragment.ResultListener {
    private UserProfile profile;
    private RegistrationListAdapter listAdapter;
    /**
     * Set once per instance from the config's optional fields. The same list feeds the adapter's
     * rows, the click mapping by position and the completeness check for Save.
     */
    private List<RegistrationAttribute> items =
            ConfigFactory.getConfig().getConfig().getOptionalFields();
    private AlertDialog dialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.SlideInDialogAnimation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceStore store = PreferenceStore.getInstance();
        profile = UserProfile.getInstance();
        // A missing identifier is generated as a random UUID and stored, so later runs read the
        // same value back instead of creating a new one.
        String identifier = store.getString(getHostActivity(), "pref_application_identifier", null);
        if (identifier == null) {
            identifier = UUID.randomUUID().toString();
            store.putString(getHostActivity(), "pref_application_identifier", identifier);
        }
        profile.setApplicationId(identifier);

        // The adapter gets the same profile object that the editors change, so
        // notifyDataSetChanged is enough to show edited values.
        listAdapter = new RegistrationListAdapter(getHostActivity(), items, profile);
        ConfigFactory.getConfig().getEventTracker().logEvent("registration_popup_view");
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getHostActivity();
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_registration, null);
        setupList(view);
        dialog = new AlertDialog.Builder(activity)
            .setView(view)
            .setPositiveButton(R.string.common_save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // AlertDialog dismisses itself after a button click, so submit runs while the
                    // dialog is closing.
                    submit();
                }
            })
            .setNegativeButton(R.string.common_cancel, null)
            .create();
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The button is looked up after super.onStart because the DialogFragment shows its dialog
        // there, and AlertDialog has no buttons until it is shown.
        updateSaveButton();
    }

    private void setupList(View view) {
        ListView listView = view.findViewById(R.id.list_view);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Positions index straight into items, since the adapter shows that list in order.
                // Attributes with no case here open nothing.
                RegistrationAttribute type = items.get(position);
                switch (type) {
                    case FAMILY_NAME:
                    case GIVEN_NAME:
                    case EMAIL:
                    case PHONE:
                    case POSTAL_CODE: {
                        TextEditFragment.newInstance(RegistrationDialog.this, type, profile)
                                .show(getHostActivity().getFragmentManager(), "editText");
                        break;
                    }
                    case DATE_OF_BIRTH:
                    case DUE_DATE: {
                        DatePickerFragment.newInstance(RegistrationDialog.this, type, profile)
                                .show(getHostActivity().getFragmentManager(), "editDueDate");
                        break;
                    }
                    case BABY_GENDER: {
                        GenderEditFragment.newInstance(RegistrationDialog.this, type, profile)
                                .show(getHostActivity().getFragmentManager(), "editGender");
                        break;
                    }
                    case INSURANCE: {
                        // Insurance and hospital share one picker, told apart by the array
                        // resource that holds their choices.
                        PickerFragment.newInstance(RegistrationDialog.this, type, profile, R.array.insurance)
                                .show(getHostActivity().getFragmentManager(), "editInsurance");
                        break;
                    }
                    case HOSPITAL: {
                        PickerFragment.newInstance(RegistrationDialog.this, type, profile, R.array.hospitals)
                                .show(getHostActivity().getFragmentManager(), "editHospital");
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    public static RegistrationDialog newInstance() {
        return new RegistrationDialog();
    }

    private void submit() {
        UpgradeManager.getInstance().markUpgradePurchased(getHostActivity());

        try {
            // The JSON uses the config's registration fields, which is a separate list from the
            // optional fields shown. If building it throws, nothing is sent, but the save and
            // navigation below still run.
            new RegistrationSubmitTask(getHostActivity()).execute(profile.toJson(
                    ConfigFactory.getConfig().getConfig().getRegistrationFields()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The profile is saved and the first launch recorded before MainActivity starts. The flags
        // clear the current task, so Back cannot return to this dialog.
        new PreferenceWriter().saveProfile(profile, getHostActivity());
        UpgradeManager.getInstance().recordFirstLaunch(getHostActivity());
        Intent intent = new Intent(getHostActivity().getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        // A current week above zero is sent as its number, so week 12 becomes "12". A null, zero
        // or negative week is sent as "Not Pregnant".
        Integer week = PregnancyCalendar.getInstance().getCurrentWeek();
        EventTracker tracker = ConfigFactory.getConfig().getEventTracker();
        if (week != null && week > 0) {
            tracker.trackNamedEvent(week.toString(), "install_week");
        } else {
            tracker.trackNamedEvent("Not Pregnant", "install_week");
        }
        tracker.logEvent("registration_popup_complete");
        tracker.trackProfile(profile);
    }

    void updateSaveButton() {
        // Save is enabled only while the profile reports itself complete for these items. This is
        // called from onStart and onComplete, after the dialog exists.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(profile.isComplete(items));
    }

    @Override
    public void onComplete() {
        // Runs when an editor finishes: the rows redraw from the changed profile and Save is
        // re-evaluated.
        listAdapter.notifyDataSetChanged();
        updateSaveButton();
    }

    /**
     * Static, so the task holds no reference to the dialog. It keeps only the context passed in,
     * which it uses to set or clear the failure flag.
     */
    private static class RegistrationSubmitTask extends AsyncTask<JSONObject, Void, String> {
        @SuppressLint("StaticFieldLeak") Context context;

        RegistrationSubmitTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(JSONObject... paramsArray) {
            JsonExtractor extractor = ConfigFactory.getConfig().getJsonExtractor();
            if (extractor != null) {
                try {
                    // Only the first JSON argument is used. On success the failure flag is cleared
                    // and the extractor's result is returned.
                    String result = extractor.parseString(paramsArray[0]);
                    Log.i("Registration", "JSON Result: " + result);
                    if (context != null) {
                        PreferenceStore.getInstance().remove(context, "pref_did_fail_to_send_registration_record");
                    }
                    return result;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A missing extractor and both caught exceptions end here, which marks the record as
            // not sent and returns "Error".
            if (context != null) {
                PreferenceStore.getInstance().putBoolean(context, "pref_did_fail_to_send_registration_record", true);
            }
            return "Error";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread with either the extractor's result or "Error", and only logs
            // it.
            Log.i("HTTPAsyncTask", result);
        }
    }
}
