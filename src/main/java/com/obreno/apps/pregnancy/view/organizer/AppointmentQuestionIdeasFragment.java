/*
 * Shows a checklist of the MDVISIT_QUESTIONS or MDVISIT_SYMPTOMS type, chosen through the action
 * bar's list navigation, and lets a tapped item be added to or removed from the
 * appointment-questions store. The navigation listener changes selectedType and hands it to the
 * adapter, which reports taps back through onItemClicked. Each tap toggles the item in that store,
 * logs it through Checklist and writes the whole store to preferences as an XML property list.
 */
package com.obreno.apps.pregnancy.view.organizer;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obreno.apps.pregnancy.model.Checklist;
import com.obreno.apps.pregnancy.model.Checklist.ChecklistType;
import com.obreno.apps.pregnancy.model.TodoItem;
import com.obreno.apps.pregnancy.model.TodoStore;
import com.obreno.apps.pregnancy.service.PreferenceStore;
import com.obreno.apps.pregnancy.view.BaseFragment;
import com.obreno.apps.pregnancy.view.SpinnerTitleAdapter;
import com.parkwayhealth.Maternity.R;

public class AppointmentQuestionIdeasFragment extends BaseFragment implements ChecklistAdapter.OnChecklistItemListener {
    private ChecklistAdapter ideasAdapter;
    /**
     * Starts on questions, matching navigation position 0, so the adapter built in onCreate shows
     * questions first.
     */
    private ChecklistType selectedType = ChecklistType.MDVISIT_QUESTIONS;

    private void setupNavigation() {
        final String[] titles = new String[]{
                getString(R.string.organizer_build_mdvisit_questions),
                getString(R.string.organizer_build_mdvisit_symptoms)
        };
        final SpinnerTitleAdapter spinnerAdapter = new SpinnerTitleAdapter(getHostActivity(), getString(R.string.organizer_build_mdvisit_nav_title), titles);

        final ActionBar.OnNavigationListener navigationListener = new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(final int position, final long itemId) {
                // Position 0 selects questions; any other position selects symptoms.
                switch (position) {
                    case 0:
                        selectedType = ChecklistType.MDVISIT_QUESTIONS;
                        break;
                    default:
                        selectedType = ChecklistType.MDVISIT_SYMPTOMS;
                        break;
                }

                ideasAdapter.setChecklist(selectedType);
                return true;
            }
        };

        final ActionBar actionBar = getActivityActionBar();
        actionBar.setListNavigationCallbacks(spinnerAdapter, navigationListener);
    }

    /**
     * Always the APPOINTMENT_QUESTIONS store, whichever checklist is on show.
     */
    private TodoStore currentQuestions() {
        return TodoStore.forType(TodoStore.ListType.APPOINTMENT_QUESTIONS);
    }

    private void saveQuestions() {
        Activity hostActivity = getHostActivity();
        // Serializes the whole store, so each save replaces the value under
        // pref_appointment_questions.
        String contents = currentQuestions().toPlist().toXMLPropertyList();
        PreferenceStore.getInstance().putString(hostActivity, "pref_appointment_questions", contents);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ideasAdapter = new ChecklistAdapter(getHostActivity(), selectedType, this);
    }

    private void initViews(View root) {
        ListView listView = (ListView) root.findViewById(R.id.list_view);
        listView.setAdapter(ideasAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_appointment_question_ideas, container, false);
        initViews(root);
        setupNavigation();

        return root;
    }

    @Override
    public void onItemClicked(final TodoItem item) {
        TodoStore questions = currentQuestions();

        // An item already in the store is removed as pending; otherwise it is added as pending.
        if (questions.containsItem(item)) {
            questions.removePending(item);
        } else {
            questions.addPending(item);
        }

        Checklist.logItem(item);
        // Saved after every tap, so the stored contents follow each toggle.
        saveQuestions();
    }
}
