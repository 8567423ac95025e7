/*
 * Shows a list of actions built from the raw more resource, with section headers and rows in one
 * flat list, plus an options menu with a disclaimer entry. onCreate loads the sections into
 * Section's static state and wraps its flat list in an adapter. onCreateView resets the action bar
 * and binds that adapter to the list view. A tap runs the row's action with the host activity and
 * then logs the row's event to the configured tracker.
 */
package com.obreno.apps.pregnancy.view.more;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obreno.apps.pregnancy.d.ConfigFactory;
import com.obreno.apps.pregnancy.view.BaseFragment;
import com.obreno.apps.pregnancy.view.ViewCache;
import com.obreno.apps.pregnancy.view.WebViewActivity;
import com.parkwayhealth.Maternity.R;

import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

public class MoreFragment extends BaseFragment {

  /**
   * The same list object as Section.items, so adapter positions and click lookups index one
   * sequence.
   */
  private List<Object> items;
  private MoreAdapter adapter;

  @Override
  public View onCreateView(final LayoutInflater layoutinflater, final ViewGroup viewgroup, final Bundle bundle) {
    // Needed for onCreateOptionsMenu below to be called.
    setHasOptionsMenu(true);

    final View root = layoutinflater.inflate(R.layout.fragment_more, viewgroup, false);
    final ActionBar actionBar = getActivityActionBar();
    // Drops any tabs and custom view on the activity's action bar and shows its plain title
    // instead.
    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    actionBar.removeAllTabs();
    actionBar.setDisplayShowCustomEnabled(false);
    actionBar.setDisplayShowTitleEnabled(true);
    actionBar.setCustomView(null);

    setupList(root);
    return root;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // loadSections returns at once when sections already exist, so this stream is parsed only on
    // the first creation in the process.
    final InputStream input = getResources().openRawResource(R.raw.more);
    Section.loadSections(getHostActivity(), input);
    items = Section.items;
    adapter = new MoreAdapter(getHostActivity(), items);
  }

  protected void setupList(final View root) {
    ListView list = (ListView) root.findViewById(R.id.list_view);
    list.setAdapter(adapter);
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // position indexes the flat list, headers included, so it maps straight to the tapped row.
        MoreItem item = (MoreItem) items.get(position);
        item.getAction().perform(getHostActivity());

        // The event is logged only after perform returns without throwing.
        ConfigFactory
            .getConfig()
            .getEventTracker()
            .logEvent(item.getEvent());
      }
    });
  }

  @Override
  public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
    //prevent any menu items creating by super
    menu.clear();
    inflater.inflate(R.menu.menu_more, menu);

    setupMenu(menu);

    menu.findItem(R.id.disclaimer_item).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

      @Override
      public boolean onMenuItemClick(final MenuItem paramMenuItem) {
        // Opens the disclaimer resource in the web view screen; returning false leaves the click
        // to further menu handling.
        Intent intent = new Intent(getHostActivity(), WebViewActivity.class);
        intent.putExtra("title", getString(R.string.more_disclaimer_page_title));
        intent.putExtra("resource", R.raw.disclaimer);
        startActivity(intent);
        return false;
      }
    });
  }

  /**
   * Tells headers from rows by position through Section.isHeaderPosition rather than by the item's
   * class.
   */
  private class MoreAdapter extends BaseAdapter implements Serializable {

    /**
     * Transient because a context cannot be serialized.
     */
    private transient final Context context;
    private List<Object> items;

    private MoreAdapter(final Context context, final List<Object> items) {
      this.context = context;
      this.items = items;
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public long getItemId(final int position) {
      return position;
    }

    @Override
    public boolean hasStableIds() {
      return true;
    }

    @Override
    public boolean isEnabled(final int position) {
      // A header is no row to act on, so a tap on it reaches no click listener.
      return !Section.isHeaderPosition(position);
    }

    @Override
    public int getViewTypeCount() {
      // Header views are type 0 and row views type 1, so a recycled view handed to getView matches
      // the layout for its position.
      return 2;
    }

    @Override
    public int getItemViewType(int position) {
      return Section.isHeaderPosition(position) ? 0 : 1;
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewgroup) {
      boolean isSection = Section.isHeaderPosition(position);

      if (view == null) {
        if (isSection) {
          view = LayoutInflater.from(context).inflate(R.layout.list_item_section, viewgroup, false);
        } else {
          view = LayoutInflater.from(context).inflate(R.layout.list_item_more_row, viewgroup, false);
        }
      }

      if (isSection) {
        Section section = (Section) items.get(position);
        TextView titleRef = ViewCache.findViewCached(view, R.id.title_text_view);
        applyTypeface(titleRef);
        String title = section.getTitle();
        // Section titles name string resources; toResourceName turns "week-1.intro" into
        // "week_1_intro" before the base fragment looks it up.
        titleRef.setText(getStringByName(toResourceName(title)));
      } else {
        MoreItem row = (MoreItem) items.get(position);
        TextView titleRef = ViewCache.findViewCached(view, R.id.title_text_view);
        // Row titles were already resolved to text when the MoreItem was built.
        titleRef.setText(row.getTitle());
        ImageView iconRef = ViewCache.findViewCached(view, R.id.icon_image_view);
        String icon = row.getIcon();
        // VISIBLE must be set again because a recycled row view may have been hidden for an
        // earlier row without an icon.
        if (icon != null) {
          iconRef.setVisibility(View.VISIBLE);
          iconRef.setImageDrawable(getDrawableByName(toResourceName(icon)));
        } else {
          iconRef.setVisibility(View.GONE);
        }
      }
      return view;
    }

    private String toResourceName(String text) {
      return text.trim().replace("-", "_").replace(".", "_");
    }
  }
}
