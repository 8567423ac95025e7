/*
 * Shows reset instructions loaded from a raw text resource and a button that erases the user's
 * stored data. A press clears the user profile preferences and the due date. It then removes each
 * record kind's preference key, clearing the matching model class next to it, and finally removes
 * every checklist key. The button is disabled after a reset and enabled again on each resume.
 */
package com.obreno.apps.pregnancy.view.more;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obreno.apps.pregnancy.format.PregnancyCalendar;
import com.obreno.apps.pregnancy.model.Appointment;
import com.obreno.apps.pregnancy.model.Checklist;
import com.obreno.apps.pregnancy.model.Contraction;
import com.obreno.apps.pregnancy.model.KickSession;
import com.obreno.apps.pregnancy.model.TodoStore;
import com.obreno.apps.pregnancy.model.UserProfile;
import com.obreno.apps.pregnancy.model.WeightEntry;
import com.obreno.apps.pregnancy.service.PreferenceStore;
import com.obreno.apps.pregnancy.view.BaseFragment;
import com.parkwayhealth.Maternity.R;

import java.io.IOException;
import java.io.InputStream;
import org.apache.commons.io.IOUtils;

/**
 * Provides full reset option. All user data is removed.
 */
public class ResetFragment extends BaseFragment {

  public static ResetFragment newInstance() {
    return new ResetFragment();
  }
  /**
   * Kept as a field so resetAllData and onResume can toggle it; it is set in setupViews, which
   * onCreateView runs before onResume.
   */
  private Button resetButton;

  @Override
  public View onCreateView(final LayoutInflater layoutinflater, final ViewGroup viewgroup, final Bundle bundle) {
    setHasOptionsMenu(true);

    final View root = layoutinflater.inflate(R.layout.fragment_reset, viewgroup, false);
    final ActionBar actionBar = getActivityActionBar();
    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    actionBar.removeAllTabs();
    actionBar.setDisplayShowCustomEnabled(false);
    actionBar.setDisplayShowTitleEnabled(true);
    actionBar.setCustomView(null);

    setupViews(root);
    return root;
  }

  private void setupViews(final View root) {
    TextView text = (TextView) root.findViewById(R.id.reset_text_view);
    text.setText(loadInstructions());
    resetButton = (Button) root.findViewById(R.id.reset_button);
    resetButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(final View paramView) {
        resetAllData();
      }
    });
  }

  private void resetAllData() {
    PreferenceStore store = PreferenceStore.getInstance();
    UserProfile.clearPreferences(getHostActivity(), store);
    //Clear out calendar
    PregnancyCalendar.getInstance().setDueDate(null);
    Activity activity = getHostActivity();
    // Most keys are removed right next to a clear call on the matching model class, so storage and
    // model are reset together.
    store.remove(activity, "pref_appointments");
    Appointment.clearAll();
    store.remove(activity, "pref_appointment_questions");
    store.remove(activity, "pref_todo_list");
    TodoStore.clearAll();
    store.remove(activity, "pref_weight_records");
    WeightEntry.clearEntries();
    store.remove(activity, "pref_kick_counter_records");
    KickSession.clearAll();
    store.remove(activity, "pref_contraction_records");
    Contraction.clearAll();

    // Each checklist type has its own preference key, so every enum value's key is removed before
    // the shared checklist state is cleared.
    Checklist.ChecklistType[] types = Checklist.ChecklistType.values();
    for (Checklist.ChecklistType type : types) {
      store.remove(activity, type.getKey());
    }
    Checklist.clearAll();

    // Disabled so a second press cannot repeat the reset until the screen resumes.
    resetButton.setEnabled(false);
  }

  private String loadInstructions() {
    InputStream input = getResources().openRawResource(R.raw.reset_instructions);
    try {
      // Reads the whole resource as text in the default charset; the stream is closed in finally
      // either way, and a read error leaves the text view with null text.
      return IOUtils.toString(input);
    } catch (IOException ex) {
      Log.e("View", "Unable to parse reset instructions file", ex);
    } finally {
      IOUtils.closeQuietly(input);
    }

    return null;
  }

  @Override
  public void onResume() {
    super.onResume();
    //if user pressed reset it gets disabled, need to re-enable it
    resetButton.setEnabled(true);
  }


}
