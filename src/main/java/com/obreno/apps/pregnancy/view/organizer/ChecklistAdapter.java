package com.obreno.apps.pregnancy.view.organizer;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;
import org.apache.commons.io.IOUtils;

import com.obreno.apps.pregnancy.SproutApplication;
import com.obreno.apps.pregnancy.model.Checklist;
import com.obreno.apps.pregnancy.model.TodoItem;
import com.obreno.apps.pregnancy.model.TodoStore;
import com.obreno.apps.pregnancy.service.PreferenceStore;
import com.obreno.apps.pregnancy.view.ViewCache;
import com.parkwayhealth.Maternity.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

/**
 * Adapter to show the section headers and items of a checklist.
 */
class ChecklistAdapter extends BaseAdapter implements Serializable {
  /**
   * When true, a click on a row's toggle only flips that button's own checked state. The listener
   * is not called and nothing is stored.
   */
  private boolean multiSelect = false;
  /**
   * Context that the user's currently looking at.
   */
  private final transient Context context;
  /**
   * Checklist shown.
   */
  private Checklist.ChecklistType checklist;
  /**
   * Callback to fire when a item is clicked.
   */
  private OnChecklistItemListener listener;
  /**
   * String format to show the count of items in the section.
   */
  private String titleFormat;

  /**
   * Constructs a new adapter for a given context and collection of items.
   * @param context
   *          in-focus context.
   * @param checklist
   *          new checklist.
   * @param listener
   *          callback listener.
   */
  ChecklistAdapter(final Context context, final Checklist.ChecklistType checklist,
      final OnChecklistItemListener listener) {
    this.context = context;
    this.checklist = checklist;
    this.listener = listener;
    this.titleFormat = context
        .getString(R.string.organizer_checklist_x_of_y);
    // The stored or default checklist is loaded in the constructor, so getCount and getView can
    // read it straight away.
    loadChecklist();
  }

  /**
   * Returns all the items to display.
   * @return to do items to display.
   */
  private List<Object> itemsFor(final Checklist.ChecklistType checklistType) {
    return Checklist.getChecklist(checklistType).getAllItems();
  }

  /**
   * Initializes the current checklist from stored preferences, or from the
   * default list.
   */
  private void loadChecklist() {
    final PreferenceStore pref = PreferenceStore.getInstance();
    // The plist stored under the checklist key takes priority over the bundled raw resource.
    String plistXml = pref.getString(context, checklist.getKey(), null);
    // On the first load of this checklist, the raw resource is converted once and written back, so
    // later loads skip the parsing.
    if (plistXml == null) {
      InputStream fin = null;
      try {
        fin = context.getResources().openRawResource(
            checklist.getResId());
        final NSArray plist = (NSArray) PropertyListParser.parse(IOUtils
            .toByteArray(fin));
        plistXml = plist.toXMLPropertyList();
        pref.putString(context, checklist.getKey(), plistXml);
      } catch (final IOException e) {
        Log.e("Load", "Failed to load checklist " + checklist, e);
      } catch (final Exception e) {
        Log.e("Load", "Failed to parse checklist " + checklist, e);
      } finally {
        IOUtils.closeQuietly(fin);
      }
    }
    // If reading or parsing fails, plistXml stays null and is still passed to initChecklist.
    Checklist.initChecklist(checklist, plistXml, null);
  }

  /**
   * Saves the current checklist to the preference store.
   */
  void saveChecklist() {
    final PreferenceStore pref = PreferenceStore.getInstance();
    // The whole checklist is written back under its key, replacing the previous copy.
    final String plistXml = Checklist.getChecklist(checklist).toPlist().toXMLPropertyList();
    pref.putString(context, this.checklist.getKey(), plistXml);
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return itemsFor(this.checklist).size();
  }

  @Override
  public Object getItem(final int i) {
    return itemsFor(this.checklist).get(i);
  }

  @Override
  public long getItemId(final int i) {
    return i;
  }

  /**
   * Section headers and checklist items use separate view types.
   * @see android.widget.BaseAdapter#getItemViewType(int)
   */
  @Override
  public int getItemViewType(final int position) {
    // Values must stay below getViewTypeCount (2), so that a recycled view always matches its
    // layout.
    return isSection(position) ? 0 : 1;
  }

  /**
   * @see android.widget.BaseAdapter#getView(int, android.view.View,
   * android.view.ViewGroup)
   */
  @Override
  public View getView(final int position, final View convertView,
      final ViewGroup parent) {
    final boolean isSection = isSection(position);

    View view = convertView;
    // A recycled view always has the same view type as this position, so it already has the right
    // layout.
    if (view == null) {
      final int layoutId = isSection ? R.layout.list_item_section
          : R.layout.list_item_todo;
      final LayoutInflater inflater = LayoutInflater.from(context);
      view = inflater.inflate(layoutId, parent, false);
    }
    final List<Object> items = itemsFor(this.checklist);
    final TextView titleTextView = ViewCache
        .findViewCached(view, R.id.title_text_view);
    if (!isSection) {
      final ToggleButton toggleButton = ViewCache
          .findViewCached(view, R.id.toggle_button);
      final TodoItem item = (TodoItem) items.get(position);
      toggleButton.setTag(item);
      toggleButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
          if (multiSelect) {
            toggleButton.setChecked(!toggleButton.isChecked());
          } else {
            onTodoToggled(view);
          }
        }
      });
      titleTextView.setText(item.getTodo());
      boolean completed = false;
      final String sourceId = item.getSourceId();
      // A row shows as done when the item itself is completed. It also shows as done when its
      // source id is pending in either the to-do list or the appointment questions store.
      if (item.isCompleted()
          || TodoStore.forType(TodoStore.ListType.TO_DO_LIST).hasPendingSource(
              sourceId)
          || TodoStore.forType(TodoStore.ListType.APPOINTMENT_QUESTIONS)
              .hasPendingSource(sourceId)) {
        completed = true;
      }
      toggleButton.setChecked(completed);
    } else {
      this.bindSection(position, titleTextView, items);
    }

    return view;
  }

  @Override
  public boolean isEnabled(final int position) {
    // Headers cannot be clicked or selected.
    return !isSection(position);
  }

  /**
   * Returns <code>true</code> if a position represents a section header.
   * @param position
   *          position of the row.
   * @return whether the position represents a section header.
   */
  private boolean isSection(final int position) {
    return itemsFor(this.checklist).get(position) instanceof String;
  }

  /**
   * Sets the selection to multiSelect mode.
   * @param mode
   *          new mode.
   */
  void setMultiSelect(final boolean mode) {
    this.multiSelect = mode;
  }

  /**
   * Switches to another checklist and loads it.
   * @param checklist
   *          new checklist.
   */
  void setChecklist(final Checklist.ChecklistType checklist) {
    this.checklist = checklist;
    loadChecklist();
    // The adapter is invalidated rather than changed, because every row now belongs to a different
    // list.
    this.notifyDataSetInvalidated();
  }

  /**
   * @see android.widget.BaseAdapter#hasStableIds()
   */
  @Override
  public boolean hasStableIds() {
    return true;
  }

  /**
   * Passes the clicked item to the listener.
   * @param view
   *          view that was fired on.
   */
  private void onTodoToggled(final View view) {
    final TodoItem item = (TodoItem) view.getTag();
    listener.onItemClicked(item);
    this.notifyDataSetChanged();
  }

  /**
   * Sets data for the section item.
   * @param position
   *          position in the adapter.
   * @param titleTextView
   *          view to set text on.
   * @param items
   *          child items.
   */
  private void bindSection(final int position, final TextView titleTextView,
      final List<Object> items) {
    final String title = (String) items.get(position);
    titleTextView.setText(title);
    final Checklist.Section section = Checklist.getChecklist(checklist).getSection(title);
    // The format receives the checked count first and then the total. For example, a section with
    // 10 items, 3 of them checked, gives (3, 10).
    final String section_count = String.format(
        this.titleFormat, section.countChecked(), section.getItemCount());
    // This replaces the plain title set above with the title plus the count.
    titleTextView.setText(title + " " + section_count);
    this.applyTypeface(titleTextView);
  }

  /**
   * Applies the composed font to the view specified.
   * @param view
   *          view to apply to.
   */
  protected void applyTypeface(final TextView view) {
    view.setTypeface(((SproutApplication) context.getApplicationContext())
        .getTypeface());
  }

  /**
   * @see android.widget.BaseAdapter#getViewTypeCount()
   */
  @Override
  public int getViewTypeCount() {
    return 2;
  }

  /**
   * Listener invoked when a row's item is clicked.
   */
  interface OnChecklistItemListener {
    /**
     * Fires when a item is clicked.
     * @param item
     *          item that was clicked.
     */
    public void onItemClicked(TodoItem item);
  }
}
