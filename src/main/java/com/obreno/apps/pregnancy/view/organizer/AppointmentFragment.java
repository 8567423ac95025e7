package com.obreno.apps.pregnancy.view.organizer;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.plist.NSObject;
import com.obreno.apps.pregnancy.model.Appointment;
import com.obreno.apps.pregnancy.model.TodoItem;
import com.obreno.apps.pregnancy.model.TodoStore;
import com.obreno.apps.pregnancy.model.UserProfile;
import com.obreno.apps.pregnancy.service.PreferenceStore;
import com.obreno.apps.pregnancy.view.BaseFragment;
import com.parkwayhealth.Maternity.R;

import java.io.IOException;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.lang3.StringUtils;

/**
 * Implements Serializable so that it can be put into dialog argument Bundles as their listener;
 * the view fields are transient, so Java serialization leaves them out.
 */
public class AppointmentFragment extends BaseFragment implements
									OrganizerFragment.OnFilterSelectedListener,
									AppointmentEditDialogFragment.OnAppointmentSavedListener,
									AppointmentQuestionEditDialog.QuestionSaveListener,
									TodoAdapter.OnTodoToggledListener,
									Serializable {
    private transient TextView noAppointmentText;
    private transient TextView noQuestionsText;
    private transient TextView nextAppointmentTitle;
    private transient TextView nextAppointmentDate;
    private transient TextView nextAppointmentTime;
    private transient TextView nextAppointmentNotes;
    private transient Button editAppointmentButton;
	
    /**
     * Built in onCreate, before any view exists, and shared by the list view, the delete action
     * and the save callbacks; every callback that changes questions calls saveTodos on it
     * afterwards.
     */
    private TodoAdapter questionAdapter;

	/**
	 * Cached by refreshNextAppointment; the edit button opens its dialog on this value, so it has
	 * to be refreshed whenever the appointments change.
	 */
	private Appointment nextAppointment;
    /**
     * False shows pending questions and true shows completed ones. onFilterSelected is the
     * only place that changes it.
     */
    private boolean showCompleted = false;

	/**
	 * Static and shared by every instance; the date and the time line are both formatted from the
	 * same Date, as a medium date and a short time.
	 */
	private static DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
	private static DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
	
	public static AppointmentFragment newInstance() {
		AppointmentFragment fragment = new AppointmentFragment();
		return fragment;
	}
	
	/**
	 * Builds the email body from whichever list the filter shows. A question "Ask about iron" with
	 * notes "daily?" becomes "- Ask about iron", a blank line, "  daily?" and another blank line;
	 * a question whose notes are null or empty gets only its own line and one blank line.
	 */
	private String buildQuestionsText() {
        StringBuilder builder = new StringBuilder();
        for (TodoItem item : getQuestions()) {
        	builder.append("- ");
        	builder.append(item.getTodo());
        	builder.append(System.getProperty("line.separator"));
        	builder.append(System.getProperty("line.separator"));
        	if (!StringUtils.isEmpty(item.getNotes())) {
        		builder.append("  ");
        		builder.append(item.getNotes());
        		builder.append(System.getProperty("line.separator"));

        		builder.append(System.getProperty("line.separator"));
        	}
        }
        return builder.toString();
	}

	/**
	 * Chooses the completed or the pending list by showCompleted, so list positions, the empty
	 * check and the email are all read against the list the filter selects.
	 */
	private List<TodoItem> getQuestions() {
        if (showCompleted) {
            return getQuestionsModel().getCompleted();
        }
        return getQuestionsModel().getPending();
	}

	private TodoStore getQuestionsModel() {
        return TodoStore.forType(TodoStore.ListType.APPOINTMENT_QUESTIONS);
	}

	/**
	 * Serializes all appointments to an XML property list and stores it under the key that
	 * loadAppointmentData reads; nothing is written when toPlistArray returns null.
	 */
	private void saveAppointmentPreference() {
		NSObject plistNode = Appointment.toPlistArray();
		if (plistNode != null) {
			String appointmentStr = plistNode.toXMLPropertyList();
			PreferenceStore.getInstance().putString(getHostActivity(), "pref_appointments", appointmentStr);
		}
	}
	
	/**
	 * Both branches set the title text, and uppercaseNextTitle then rewrites it in capitals, so
	 * the title always ends up uppercase. With no appointment, only the empty label and the bare
	 * title show; otherwise the notes stay hidden when they are null or empty, even though the
	 * branch first makes them visible.
	 */
	private void refreshNextAppointment() {
		nextAppointment = Appointment.getNextAppointment();
		if (nextAppointment == null) {
			noAppointmentText.setVisibility(TextView.VISIBLE);
			nextAppointmentDate.setVisibility(TextView.INVISIBLE);
            nextAppointmentTime.setVisibility(TextView.INVISIBLE);
			nextAppointmentNotes.setVisibility(TextView.INVISIBLE);
			editAppointmentButton.setVisibility(TextView.INVISIBLE);
			nextAppointmentTitle.setText(getStringByName("organizer_appointment_next_appointment"));
		} else {
			noAppointmentText.setVisibility(TextView.INVISIBLE);
			nextAppointmentDate.setVisibility(TextView.VISIBLE);
			nextAppointmentTime.setVisibility(TextView.VISIBLE);
			nextAppointmentNotes.setVisibility(TextView.VISIBLE);
			editAppointmentButton.setVisibility(TextView.VISIBLE);
			nextAppointmentTitle.setText(getStringByName("organizer_appointment_next_appointment") + " " + nextAppointment.getType());
			nextAppointmentDate.setText(dateFormat.format(nextAppointment.getDate()));
			nextAppointmentTime.setText(timeFormat.format(nextAppointment.getDate()));
			if (nextAppointment.getNotes() == null || nextAppointment.getNotes().length() == 0 ) {
				nextAppointmentNotes.setVisibility(TextView.INVISIBLE);
			} else {
				nextAppointmentNotes.setVisibility(TextView.VISIBLE);
				nextAppointmentNotes.setText(nextAppointment.getNotes());
			}
		}
		uppercaseNextTitle();
	}

	/**
	 * The "no questions" label follows the size of the currently filtered list, not the whole
	 * store.
	 */
	private void updateEmptyView() {
		if (getQuestions().size() == 0) {
			noQuestionsText.setVisibility(TextView.VISIBLE);
		} else {
			noQuestionsText.setVisibility(TextView.INVISIBLE);
		}
	}

	private void uppercaseNextTitle() {
		CharSequence next = nextAppointmentTitle.getText();
		if (next != null) {
			String uppercaseNext = next.toString().toUpperCase();
			nextAppointmentTitle.setText(uppercaseNext);
		}
	}

	/**
	 * Redraws from the model each time the fragment resumes, because appointments and questions
	 * are held outside this fragment.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refreshNextAppointment();
		questionAdapter.notifyDataSetChanged();
		updateEmptyView();
	}
	
	/**
	 * Reads the appointment types from the raw resource, then reads the saved appointments from
	 * the preference written by saveAppointmentPreference.
	 */
	protected void loadAppointmentData() {
		Appointment.loadTypes(getResources().openRawResource(R.raw.appointment_types));
		Appointment.loadAppointments(PreferenceStore.getInstance().getString(getHostActivity(),
						"pref_appointments"));
	}
	
	/**
	 * Runs from onCreateView, so the view fields used by refreshNextAppointment and
	 * updateEmptyView are set only after the view exists.
	 */
	private void initViews(View view) {
		final ListView listView = (ListView)view.findViewById(R.id.questions_list_view);
		listView.setAdapter(questionAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the filtered list; the dialog edits that existing question
				// and reports back through onQuestionSaved.
				TodoItem question = getQuestions().get(position);
				AppointmentQuestionEditDialog.newInstance(AppointmentFragment.this, question)
					.show(getHostActivity().getFragmentManager(), "editAppointmentQuestion");
			}
        });
        // A long press starts a multi-select action mode; the adapter is put into selection mode
        // while the mode lasts and taken out of it when the mode ends.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
			
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				MenuInflater inflater = mode.getMenuInflater();
				inflater.inflate(R.menu.menu_delete_row, menu);
				questionAdapter.setSelectionMode(true);
				return true;
			}
			
			@Override
			public void onDestroyActionMode(ActionMode mode) {
				questionAdapter.setSelectionMode(false);
			}
			
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				switch (item.getItemId()) {
				case R.id.delete_row_item:
					// The checked ids are read before mode.finish() ends the selection;
					// deleteItems treats them as positions.
					deleteItems(listView.getCheckedItemIds());
					mode.finish();
					return true;
				}
				return false;
			}

			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
					boolean checked) {
				// The action bar title is the number of checked rows, e.g. "3".
				mode.setTitle(String.valueOf(listView.getCheckedItemCount()));
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				// Returns false because the menu inflated in onCreateActionMode needs no update.
				return false;
			}
		});

		noAppointmentText = (TextView)view.findViewById(R.id.no_appointment_text_view);
		noQuestionsText = (TextView)view.findViewById(R.id.no_questions_text_view);
		nextAppointmentTitle = (TextView)view.findViewById(R.id.next_appointment_title_text_view);
		nextAppointmentDate = (TextView)view.findViewById(R.id.next_appointment_date_text_view);
        nextAppointmentTime = (TextView)view.findViewById(R.id.next_appointment_time_text_view);
		nextAppointmentNotes = (TextView)view.findViewById(R.id.next_appointment_notes_text_view);
		editAppointmentButton = (Button)view.findViewById(R.id.edit_next_appointment_button);
		
		editAppointmentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the cached next appointment, so the dialog edits it instead of creating a
				// new one; the result comes back through onAppointmentSaved.
				DialogFragment dialog = AppointmentEditDialogFragment.newInstance(AppointmentFragment.this, nextAppointment);
				dialog.show(getHostActivity().getFragmentManager(), "addAppointment");
			}
		});

		applyTypeface(nextAppointmentTitle);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Makes the host call onCreateOptionsMenu, where the add, ideas, list and email actions
		// are wired.
		setHasOptionsMenu(true);
		// Data is loaded and the adapter built here, before onCreateView, because initViews gives
		// the adapter to the list view.
		loadAppointmentData();

        questionAdapter = new TodoAdapter(getHostActivity(), TodoStore.ListType.APPOINTMENT_QUESTIONS, showCompleted, this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_appointment, container, false);
		initViews(view);
		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears the menu first so that only this fragment's items remain.
		menu.clear();
		inflater.inflate(R.menu.menu_appointment, menu);
		setupMenu(menu);

        MenuItem item = menu.findItem(R.id.add_item);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
                // Free versions get the registration prompt instead of the add choices.
                if (isFreeVersion()) {
                    showRegistrationDialog();
                    return false;
                }
                
                AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
                // Offers two choices. Index 0 opens a blank appointment editor and any other index
                // opens a blank question editor; both pass null, so each dialog creates a new
                // item.
                builder.setItems(new String[] {getString(R.string.organizer_appointment_add_new_appointment_alert),
                                                      getString(R.string.organizer_appointment_add_new_question_alert)},
                                 new DialogInterface.OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialog, int which) {
                                         if (which == 0) {
                                             DialogFragment editDialog = AppointmentEditDialogFragment.newInstance(AppointmentFragment.this, null);
                                             editDialog.show(getHostActivity().getFragmentManager(), "addAppointment");
                                         } else {
                                             DialogFragment editDialog = AppointmentQuestionEditDialog.newInstance(AppointmentFragment.this, null);
                                             editDialog.show(getHostActivity().getFragmentManager(), "addAppointmentQuestion");
                                         }
                                     }
                                 });
                builder.create().show();
				// Each menu listener returns false, which leaves the click for the normal menu
				// handling as well.
				return false;
			}
		});
		
		item = menu.findItem(R.id.question_ideas_item);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
                if (isFreeVersion()) {
                    showRegistrationDialog();
                    return false;
                }
                Intent intent = new Intent(getHostActivity().getApplicationContext(),
                                           AppointmentQuestionIdeasActivity.class);
				startActivity(intent);
				return false;
			}
		});

        item = menu.findItem(R.id.view_as_list_item);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(getHostActivity(),
                                           AppointmentListActivity.class);
				startActivity(intent);
				return false;
			}
		});
		
		item = menu.findItem(R.id.email_item);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
                // The body comes from the list the filter currently shows, so it may hold
                // completed rather than pending questions. A recipient is added only when the
                // profile, freshly loaded from preferences, has an email.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");

                String subject = getString(R.string.organizer_email_mdvisit_questions_subject);

                UserProfile profile = UserProfile.getInstance();
                profile.loadPreferences(getHostActivity());
                String toEmail = profile.getEmail();
                if (toEmail != null) {
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[] {toEmail});
                }
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, buildQuestionsText());
                startActivity(Intent.createChooser(intent, subject));
				return false;
			}
		});
	}
	
    /**
     * Rechecks the empty label after a toggle, because the size of the shown list may have
     * changed.
     */
    @Override
    public void onTodoToggled(TodoItem todo) {
        updateEmptyView();
    }

    /**
     * Each checked id is used as a position in the shown list. Items are collected first and
     * removed afterwards, because removing by position as the loop went would shift the later
     * positions. For example, deleting positions 1 and 2 of [a, b, c] removes b and c, but
     * position 2 would no longer exist once b was gone. Removal goes to the completed or the
     * pending list to match the filter, and saveTodos stores the result.
     */
    private void deleteItems(long[] ids) {
        TodoStore model = getQuestionsModel();
        List<TodoItem> currentList = getQuestions();
        // An empty selection returns before anything is changed or saved.
        if (ids.length == 0) {
            return;
        }
        List<TodoItem> itemsToDelete = new ArrayList<TodoItem>(ids.length);
        for (long id : ids) {
            itemsToDelete.add(currentList.get((int)id));
        }
        for (TodoItem item : itemsToDelete) {
            if (showCompleted) {
                model.removeCompleted(item);
            } else {
                model.removePending(item);
            }
        }
        questionAdapter.saveTodos();
    }

    /**
     * A show value of 0 means pending and any other value means completed. The call is ignored
     * until onCreate has built the adapter, so a filter chosen earlier leaves showCompleted
     * unchanged.
     */
    @Override
    public void onFilterSelected(int show) {
        if (questionAdapter != null) {
            showCompleted = show != 0;
            questionAdapter.setShowCompleted(showCompleted);
            updateEmptyView();
        }
    }
	
	/**
	 * A RuntimeException from adding or storing the appointment is logged, and the display is
	 * refreshed either way, so it shows whatever Appointment now holds.
	 */
	@Override
	public void onAppointmentSaved(Appointment appointment) {
		try {
			Appointment.addAppointment(appointment);
			saveAppointmentPreference();
		} catch (RuntimeException e) {
			Log.e("View", "Unable to save appointment", e);
		}
		refreshNextAppointment();
	}

	/**
	 * Only a question the store does not already contain is added, and always to pending, whatever
	 * the filter shows; an existing question that was edited only needs saving.
	 */
	@Override
	public void onQuestionSaved(TodoItem question) {
		TodoStore model = getQuestionsModel();
		if (!model.containsItem(question)) {
			model.addPending(question);
		}

        questionAdapter.saveTodos();
		updateEmptyView();
	}
}
