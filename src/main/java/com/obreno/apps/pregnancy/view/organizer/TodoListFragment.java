package com.obreno.apps.pregnancy.view.organizer;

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
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.obreno.apps.pregnancy.model.TodoItem;
import com.obreno.apps.pregnancy.model.TodoStore;
import com.obreno.apps.pregnancy.model.UserProfile;
import com.obreno.apps.pregnancy.view.BaseFragment;
import com.parkwayhealth.Maternity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment of the organizer to show a to do list and allow for adding,
 * editing, e-mailing and deleting items.
 */
public class TodoListFragment extends BaseFragment implements
    OrganizerFragment.OnFilterSelectedListener,
    TodoEditDialog.OnTodoSavedListener, TodoAdapter.OnTodoToggledListener {
  /**
   * Backing UI list adapter.
   */
  private TodoAdapter todoAdapter;

  /**
   * Text view displayed if there are no To Do items to show.
   */
  private transient TextView emptyText;

  /**
   * True if only showing completed to dos.
   */
  private boolean showCompleted = false;

  /**
   * Creates the e-mail body for the TO DO LIST.
   * @return formatted text body.
   */
  private String buildEmailBody() {
    // The body lists the items of the current filter only. Example for one item: "- Buy crib", a
    // blank line, then two spaces and the notes, and another blank line.
    final StringBuilder builder = new StringBuilder();
    for (final TodoItem todo : getTodos()) {
      builder.append("- ");
      final String todoText = todo.getTodo();
      builder.append(todoText);
      builder.append(System.getProperty("line.separator"));
      builder.append(System.getProperty("line.separator"));
      // The notes line is appended only when the notes are not empty.
      if (!StringUtils.isEmpty(todo.getNotes())) {
        builder.append("  ");
        builder.append(todo.getNotes());
        builder.append(System.getProperty("line.separator"));
        builder.append(System.getProperty("line.separator"));
      }
    }
    return builder.toString();
  }

  /**
   * Returns the completed or pending To Do Items, depending on the filter.
   * @return to do items.
   */
  private List<TodoItem> getTodos() {
    // Both branches read the shared TO_DO_LIST store, which is the same type the adapter was built
    // with.
    return showCompleted ? getTodoStore().getCompleted() : getTodoStore()
        .getPending();
  }

  /**
   * Returns the To Do list for this instance.
   * @return to do list.
   */
  private TodoStore getTodoStore() {
    return TodoStore.forType(TodoStore.ListType.TO_DO_LIST);
  }

  /**
   * Creates a new instance of this fragment.
   * @return configured fragment.
   */
  public static TodoListFragment newInstance() {
    return new TodoListFragment();
  }

  private void updateEmptyView() {
    final List<TodoItem> todos = getTodos();
    // INVISIBLE keeps the empty text's space in the layout.
    if (todos.size() == 0) {
      emptyText.setVisibility(View.VISIBLE);
    } else {
      emptyText.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Sets listeners for the ListView of To Do list.
   */
  private void setupListView(final View view) {
    emptyText =
        (TextView) view.findViewById(R.id.no_records_text_view);
    final ListView listView =
        (ListView) view.findViewById(R.id.list_view);
    listView.setAdapter(todoAdapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(final AdapterView<?> parent, final View view,
          final int position, final long id) {
        // Positions index the currently filtered list, which is the same list the adapter shows.
        final TodoItem todo = getTodos().get(position);
        TodoEditDialog.newInstance(TodoListFragment.this, todo,
            getString(
            R.string.organizer_todo_nav_title_todo))
            .show(getHostActivity()
                .getFragmentManager(), "editToDo");
      }
    });
    // A long press enters a modal action mode in which rows can be checked for deletion. The mode
    // title shows the checked count.
    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
    listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
      @Override
      public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_delete_row, menu);
        // Checked rows are kept by position, so a toggle may not move rows until the mode ends.
        todoAdapter.setSelectionMode(true);
        return true;
      }

      @Override
      public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
      }

      @Override
      public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
        case R.id.delete_row_item:
          deleteItems(listView.getCheckedItemIds());
          mode.finish();
          return true;
        }
        return false;
      }

      @Override
      public void onDestroyActionMode(ActionMode mode) {
        todoAdapter.setSelectionMode(false);
      }

      @Override
      public void onItemCheckedStateChanged(ActionMode mode, int position,
          long id, boolean checked) {
        mode.setTitle(String.valueOf(listView.getCheckedItemCount()));
      }
    });
  }

  /**
   * Enables the options menu and creates the list adapter.
   * @param savedInstanceState
   *        layout of previous fragment saved.
   */
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setHasOptionsMenu(true);
    todoAdapter = new TodoAdapter(getHostActivity(),
        TodoStore.ListType.TO_DO_LIST,
        showCompleted, this);
  }

  /**
   * Inflates the to do list layout.
   */
  @Override
  public View onCreateView(final LayoutInflater inflater,
      final ViewGroup container, final Bundle savedInstanceState) {
    final View view = inflater.inflate(
        R.layout.fragment_todo_list,
        container, false);
    setupListView(view);
    updateEmptyView();
    return view;
  }

  /**
   * Updates the empty view when a todo item is toggled.
   */
  @Override
  public void onTodoToggled(final TodoItem todo) {
    this.updateEmptyView();
  }

  /**
   * Sets up the add and e-mail menu items.
   */
  @Override
  public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
    menu.clear();
    inflater.inflate(R.menu.menu_todo_list, menu);
    this.setupMenu(menu);
    final MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(final MenuItem menuItem) {
        // In the free version, adding is replaced by the registration prompt. E-mailing is not
        // gated.
        if (isFreeVersion()) {
          showRegistrationDialog();
        } else {
          TodoEditDialog.newInstance(TodoListFragment.this, null, null)
              .show(getHostActivity()
                  .getFragmentManager(), "addToDo");
        }
        return false;
      }
    };
    MenuItem menuItem = menu.findItem(R.id.add_todo_item);
    menuItem.setOnMenuItemClickListener(listener);
    MenuItem.OnMenuItemClickListener emailListener = new MenuItem.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(final MenuItem menuItem) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        String subject =
            getString(R.string.organizer_email_todo_list_subject);
        final UserProfile profile = UserProfile.getInstance();
        // Preferences are reloaded so that the current saved address is used. With no address, the
        // recipient field is left unset.
        profile.loadPreferences(getHostActivity());
        String recipient = profile.getEmail();
        if (recipient != null) {
          final String[] recipients = new String[] { recipient };
          intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, buildEmailBody());
        startActivity(Intent.createChooser(intent, subject));
        return false;
      }
    };
    menuItem = menu.findItem(R.id.email_item);
    menuItem.setOnMenuItemClickListener(emailListener);
  }

  @Override
  public void onTodoSaved(final TodoItem todo) {
    final TodoStore todoStore = getTodoStore();
    // A new item from the add dialog is added as pending. An edited item already in the store is
    // only saved.
    if (!todoStore.containsItem(todo)) {
      todoStore.addPending(todo);
    }
    todoAdapter.saveTodos();
    updateEmptyView();
  }

  private void deleteItems(long[] checkedIds) {
    final TodoStore todoStore = getTodoStore();
    if (checkedIds.length == 0) {
      return;
    }
    List<TodoItem> todos = getTodos();
    final List<TodoItem> list = new ArrayList<TodoItem>(checkedIds.length);
    for (long checkedItem : checkedIds) {
      if (checkedItem < todos.size()) {
        TodoItem item = todos.get((int) checkedItem);
        if (item != null) {
          list.add(item);
        }
      }
    }
    // Items are gathered first and removed afterwards, so that removing one does not shift the
    // positions of the others.
    for (final TodoItem todo : list) {
      // Items are removed from whichever list is currently shown.
      if (showCompleted) {
        todoStore.removeCompleted(todo);
      } else {
        todoStore.removePending(todo);
      }
    }
    todoAdapter.saveTodos();
    updateEmptyView();
  }

  @Override
  public void onFilterSelected(final int filter) {
    // The filter is ignored until onCreate has created the adapter.
    if (todoAdapter != null) {
      // Index 0 shows pending items; any other index shows completed ones.
      showCompleted = filter != 0;
      todoAdapter.setShowCompleted(showCompleted);
      updateEmptyView();
    }
  }
}
