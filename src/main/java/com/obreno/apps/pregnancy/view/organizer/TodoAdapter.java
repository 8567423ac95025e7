package com.obreno.apps.pregnancy.view.organizer;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.apache.commons.lang3.StringUtils;

import com.obreno.apps.pregnancy.model.TodoItem;
import com.obreno.apps.pregnancy.model.TodoStore;
import com.obreno.apps.pregnancy.service.PreferenceStore;
import com.obreno.apps.pregnancy.view.ViewCache;
import com.parkwayhealth.Maternity.R;

import java.io.Serializable;
import java.util.List;

/**
 * List adapter to show to do items and allow for marking those items completed.
 * Expands the view slightly to include notes if provided as well.
 */
class TodoAdapter extends BaseAdapter implements Serializable {

  /**
   * Context that the user's currently looking at.
   */
  private final transient Context context;

  /**
   * Listener to fire any changes.
   */
  private final OnTodoToggledListener listener;

  /**
   * Type of the to do list shown and saved.
   */
  private TodoStore.ListType listType;

  /**
   * Loaded to do store including all items.
   */
  private TodoStore todoStore;

  /**
   * True if only showing completed to dos.
   */
  private boolean showCompleted;

  /**
   * When true, a click on a toggle only flips its checked state. The store is not changed.
   */
  private boolean selectionMode = false;
  
  /**
   * Constructs a new adapter for a given context and collection of items.
   * @param context
   *          in-focus context.
   * @param listType
   *          to do list to show and save.
   * @param showCompleted
   *          True if only showing completed to dos.
   * @param listener
   *          listener to fire changes to.
   */
  TodoAdapter(final Context context, final TodoStore.ListType listType,
      final boolean showCompleted, final OnTodoToggledListener listener) {
    this.context = context;
    this.listType = listType;
    this.listener = listener;
    this.showCompleted = showCompleted;
    loadTodoStore();
  }

  /**
   * Retrieves the list of pending or completed items.
   * @return to do items to show.
   */
  private List<TodoItem> getItems() {
    return showCompleted ? todoStore.getCompleted() : todoStore.getPending();
  }

  /**
   * Loads the giving to do list from the preference store.
   */
  private void loadTodoStore() {
    PreferenceStore pref = PreferenceStore.getInstance();
    String plistXml = pref.getString(context, listType.getKey(), null);
    TodoStore.loadList(listType, plistXml);
    this.todoStore = TodoStore.forType(listType);
  }

  void setSelectionMode(final boolean mode) {
    selectionMode = mode;
  }
  
  /**
   * Saves changes made on this to do list.
   */
  void saveTodos() {
    PreferenceStore pref = PreferenceStore.getInstance();
    // Every save writes the whole list back under the list type's key.
    String plistXml = todoStore.toPlist().toXMLPropertyList();
    pref.putString(context, listType.getKey(), plistXml);
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return getItems().size();
  }

  @Override
  public Object getItem(final int i) {
    return getItems().get(i);
  }

  @Override
  public long getItemId(final int i) {
    return i;
  }

  /**
   * There are two types of views to display a todo; one for
   * a block w/o any notes, and one with notes.
   * @see android.widget.BaseAdapter#getItemViewType(int)
   */
  @Override
  public int getItemViewType(final int position) {
    final TodoItem item = getItems().get(position);
    // The value must be 0 or 1 to stay below getViewTypeCount. The same test chooses the layout in
    // getView.
    return StringUtils.isEmpty(item.getNotes()) ? 0 : 1;
  }

  /**
   * @see android.widget.BaseAdapter#getView(int, android.view.View,
   * android.view.ViewGroup)
   */
  @Override
  public View getView(final int position, final View convertView,
      final ViewGroup parent) {
    final TodoItem item = getItems().get(position);
    View view = convertView;
    if (view == null) {
      // A recycled view comes from the same view type, so its layout already matches whether notes
      // are shown or not.
      final int layoutId =
          StringUtils.isEmpty(item.getNotes()) ? R.layout.list_item_todo
              : R.layout.list_item_todo_with_answer;
      final LayoutInflater inflater = LayoutInflater.from(context);
      view = inflater.inflate(layoutId, parent, false);
    }
    final ToggleButton toggleButton = ViewCache
        .findViewCached(view, R.id.toggle_button);
    toggleButton.setTag(item);
    toggleButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        if (selectionMode) {
          toggleButton.setChecked(!toggleButton.isChecked());
        } else {
          // The toggle is applied 500 ms later through a Handler on the clicking thread, to the
          // item the row showed when it was tapped. Until then, only the button's own checked
          // state changes, and the store and rows are left as they are.
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              onTodoToggle(item);
            }
          }, 500);
        }
      }
    });
    toggleButton.setChecked(item.isCompleted());
    final TextView titleTextView = ViewCache
        .findViewCached(view, R.id.title_text_view);
    titleTextView.setText(item.getTodo());
    
    // Only the layout with notes has desc_text_view, so it is looked up only when notes are shown.
    if (!StringUtils.isEmpty(item.getNotes())) {
      final TextView descTextView = ViewCache
          .findViewCached(view, R.id.desc_text_view);
      descTextView.setText(item.getNotes());
    }
    return view;
  }

  /**
   * If the showCompleted flag is updated via filtering, update
   * this adapter to show only completed items, or only pending ones.
   * @param showCompleted
   *        true if only showing completed to dos.
   */
  void setShowCompleted(final boolean showCompleted) {
    this.showCompleted = showCompleted;
    // The adapter is invalidated, because the rows switch entirely to the other list.
    this.notifyDataSetInvalidated();
  }

  /**
   * @see android.widget.BaseAdapter#getViewTypeCount()
   */
  @Override
  public int getViewTypeCount() {
    return 2;
  }

  /**
   * @see android.widget.BaseAdapter#hasStableIds()
   */
  @Override
  public boolean hasStableIds() {
    return true;
  }

  /**
   * Updates the completed status of the item.
   * @param item
   *          item of the row that was tapped.
   */
  private void onTodoToggle(final TodoItem item) {
    // The order is: toggle, then save (which rebinds the rows), then notify the listener, so the
    // listener sees the updated store.
    todoStore.toggleCompleted(item);
    this.saveTodos();
    listener.onTodoToggled(item);
  }

  /**
   * Listener is fired when a todo item is toggled.
   */
  interface OnTodoToggledListener {
    /**
     * Fires when a to do item is toggled.
     * @param todo
     *        to do item that was toggled.
     */
    void onTodoToggled(TodoItem todo);
  }
}
