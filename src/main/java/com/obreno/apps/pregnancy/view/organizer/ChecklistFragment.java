package com.obreno.apps.pregnancy.view.organizer;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obreno.apps.pregnancy.model.Checklist;
import com.obreno.apps.pregnancy.model.TodoItem;
import com.obreno.apps.pregnancy.model.UserProfile;
import com.obreno.apps.pregnancy.view.BaseFragment;
import com.parkwayhealth.Maternity.R;

import java.util.ArrayList;
import java.util.List;
import org.apache.commons.lang3.StringUtils;

public class ChecklistFragment extends BaseFragment
    implements TodoEditDialog.OnTodoSavedListener,
               ChecklistAdapter.OnChecklistItemListener {

    /**
     * Built in onCreate with the checklist type and this fragment as its item listener.
     */
    private ChecklistAdapter checklistAdapter;
    /**
     * Read from the arguments in onCreate; every model lookup passes it to Checklist.getChecklist.
     */
    private Checklist.ChecklistType checklistType;

    /**
     * Writes each section title on its own line, followed by its items. Each item is written as "-
     * text" and a blank line, plus its indented notes and another blank line when the notes are
     * not null or empty. Returns an empty body when no checklist exists for the type.
     */
    private String buildEmailText() {
        StringBuilder builder = new StringBuilder();
        Checklist model = getChecklist();
        if (model == null)
            return "";
        for (int i = 0; i < model.getSectionCount(); i++) {
            builder.append(model.getSectionTitle(i));
            builder.append(System.getProperty("line.separator"));
            List<TodoItem> items = model.getItems(i);
            for (TodoItem todo : items) {
                builder.append("- ");
                builder.append(todo.getTodo());
                builder.append(System.getProperty("line.separator"));
                builder.append(System.getProperty("line.separator"));
                if (!StringUtils.isEmpty(todo.getNotes())) {
                    builder.append("  ");
                    builder.append(todo.getNotes());
                    builder.append(System.getProperty("line.separator"));
                    builder.append(System.getProperty("line.separator"));
                }
            }
        }
        return builder.toString();
    }

    private Checklist getChecklist() {
        return Checklist.getChecklist(checklistType);
    }

    private List<Object> getItems() {
        return Checklist.getChecklist(checklistType).getAllItems();
    }

    private void initViews(View view) {
        final ListView listView = (ListView)view.findViewById(R.id.list_view);
        listView.setAdapter(checklistAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TodoItem todo = (TodoItem)getItems().get(position);
                    DialogFragment dialog = TodoEditDialog.newInstance(ChecklistFragment.this,
                                                                       todo,
                                                                       getString(R.string.organizer_todo_nav_title_checklist_todo));
                    dialog.show(getHostActivity().getFragmentManager(), "editToDo");
                }
            });
        // A long press enters multi-select, and the adapter is told when the selection starts and
        // ends.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

                @Override
                public boolean onCreateActionMode(ActionMode mode,
                                                  Menu menu) {
                    MenuInflater inflater = mode.getMenuInflater();
                    inflater.inflate(R.menu.menu_delete_row, menu);
                    checklistAdapter.setMultiSelect(true);
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    checklistAdapter.setMultiSelect(false);
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode,
                                                   android.view.MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.delete_row_item:
                            // Deletion runs before mode.finish(), so the checked ids are read
                            // while the selection still exists.
                            deleteItems(listView.getCheckedItemIds());
                            mode.finish();
                            return true;
                    }
                    return false;
                }

                @Override
                public void onItemCheckedStateChanged(ActionMode mode,
                                                      int position, long id,
                                                      boolean checked) {
			// The action bar title is the number of checked rows.
			mode.setTitle(String.valueOf(listView.getCheckedItemCount()));
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode,
                                                   Menu menu) {
                    return false;
                }
            });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Without arguments, checklistType stays null and the adapter is built with null.
        if (getArguments() != null) {
            checklistType = Checklist.ChecklistType.fromKey(getArguments().getString("checklistType"));
        }
        checklistAdapter = new ChecklistAdapter(getHostActivity(), checklistType, this);
    }

    /**
     * Only the type's key string goes into the Bundle; onCreate turns it back into the enum with
     * fromKey.
     */
    public static ChecklistFragment newInstance(Checklist.ChecklistType checklist) {
        ChecklistFragment fragment = new ChecklistFragment();
        Bundle args = new Bundle();
        args.putString("checklistType", checklist.getKey());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checklist, container, false);
        initViews(view);
        return view;
    }

    /**
     * An item already in the list was edited, so the checklist is saved. For a new item the chosen
     * index is passed to addItem as the section, then the checklist is saved.
     */
    @Override
    public void onTodoSaved(final TodoItem item) {
        List<Object> items = getItems();
        if (!items.contains(item)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
            builder.setItems(Checklist.getChecklist(checklistType).getSectionTitles(),
                             new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                     // Nothing is added or saved if the section chooser is
                                     // dismissed without a choice.
                                     getChecklist().addItem(item, which);
                                     checklistAdapter.saveChecklist();
                                 }
                             });
            builder.create().show();
        } else {
            checklistAdapter.saveChecklist();
        }
    }

    @Override
    public void onItemClicked(TodoItem item) {
        // Flips completion, e.g. an unticked item becomes ticked, then saves the checklist and
        // passes the item to logCheckedItem.
        item.setCompleted(!item.isCompleted());
        checklistAdapter.saveChecklist();
        Checklist.logCheckedItem(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_todo_list, menu);

        setupMenu(menu);
        MenuItem item = menu.findItem(R.id.add_todo_item);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Free versions get the registration prompt; otherwise a blank edit dialog
                    // opens, and onTodoSaved places the new item into a section.
                    if (isFreeVersion()) {
                        showRegistrationDialog();
                        return false;
                    }
                    DialogFragment dialog = TodoEditDialog.newInstance(ChecklistFragment.this,
                                                                       null,
                                                                       getString(R.string.organizer_todo_nav_title_new_checklist_todo));
                    dialog.show(getHostActivity().getFragmentManager(), "addToDo");
                    return false;
                }
            });

        item = menu.findItem(R.id.email_item);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The body lists every section of the checklist. The recipient is filled in
                    // only when the freshly loaded profile has an email.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("message/rfc822");

                    String subject = getString(R.string.organizer_email_todo_list_subject);

                    UserProfile profile = UserProfile.getInstance();
                    profile.loadPreferences(getHostActivity());
                    String toEmail = profile.getEmail();
                    if (toEmail != null) {
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {toEmail});
                    }
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.putExtra(Intent.EXTRA_TEXT, buildEmailText());
                    startActivity(Intent.createChooser(intent, subject));
                    return false;
                }
            });
    }

    /**
     * Each checked id is treated as a position in the flat list. Ids at or past the list size, and
     * null entries, are skipped; with three rows, ids {0, 5} remove only the first row. Items are
     * gathered before any removal, because removing positions 1 and 2 of [a, b, c] one by one
     * would leave no position 2 once b was gone.
     */
    private void deleteItems(long[] ids) {
        if (ids.length == 0) {
            return;
        }
        List<Object> currentList = getItems();
        List<TodoItem> itemsToDelete = new ArrayList<TodoItem>(ids.length);
        for (long id : ids) {
            if (id < currentList.size()) {
                TodoItem item = (TodoItem)currentList.get((int)id);
                if (item != null) {
                    itemsToDelete.add(item);
                }
            }
        }
        for (TodoItem item : itemsToDelete) {
            getChecklist().removeItem(item);
        }
        // saveChecklist runs once, after all the removals.
        checklistAdapter.saveChecklist();
    }
}
