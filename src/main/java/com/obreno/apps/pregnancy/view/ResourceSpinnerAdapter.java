/*
 * Spinner adapter over a fixed string array. The closed spinner shows a title from a string
 * resource, with the selected item, uppercased, as its subtitle, while dropdown rows show the item
 * alone.
 */
package com.obreno.apps.pregnancy.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.parkwayhealth.Maternity.R;

public class ResourceSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

  private final Activity activity;
  private final String[] items;
  private final int titleResId;

  public ResourceSpinnerAdapter(Activity activity, String[] items, int titleResId) {
    this.activity = activity;
    this.items = items;
    this.titleResId = titleResId;
  }

  @Override
  public int getCount() {
    return items.length;
  }

  @Override
  public Object getItem(int position) {
    return items[position];
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the item id.
    return position;
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    // convertView is not reused; a fresh row is inflated on every call.
    View view = activity.getLayoutInflater().inflate(R.layout.list_item_spinner, parent, false);
    TextView titleTextView = ViewCache.findViewCached(view, R.id.title_text_view);
    titleTextView.setText(items[position]);
    return view;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = activity.getLayoutInflater().inflate(R.layout.actionbar_spinner_view, parent, false);
    TextView titleTextView = ViewCache.findViewCached(view, R.id.title_text_view);
    TextView subtitleTextView = ViewCache.findViewCached(view, R.id.subtitle_text_view);
    titleTextView.setText(titleResId);
    // toUpperCase uses the default locale, so the subtitle's casing follows the device language
    // rules.
    subtitleTextView.setText(items[position].toUpperCase());
    return view;
  }
}
