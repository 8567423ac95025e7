/*
 * Spinner adapter that draws a title-and-subtitle header. The closed spinner shows a changeable
 * title string over the selected item in upper case, and dropdown rows show each item's text. It
 * implements Serializable, with the inflater kept out of serialization.
 */
package com.obreno.apps.pregnancy.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.parkwayhealth.Maternity.R;

import java.io.Serializable;

public class SpinnerTitleAdapter extends BaseAdapter implements Serializable {
  private String title;
  private String[] items;
  /**
   * Transient, so it is skipped when the adapter is serialized.
   */
  private final transient LayoutInflater inflater;

  public SpinnerTitleAdapter(Context context, String title, String[] items) {
    this.title = title;
    this.items = items;
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  /**
   * Takes effect the next time the spinner redraws its closed view, since getView reads the field
   * on every call.
   */
  public void setTitle(String title) {
    this.title = title;
  }

  @Override
  public int getCount() {
    return this.items.length;
  }

  @Override
  public Object getItem(int position) {
    // No item objects or ids are exposed; the spinner works from the count and positions alone.
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getDropDownView(int position, View view, ViewGroup parent) {
    // Inflated without a parent and without reusing the view passed in, so each call builds a new
    // row.
    View v = inflater.inflate(R.layout.list_item_spinner, null);
    TextView textView = (TextView) v.findViewById(R.id.title_text_view);
    textView.setText(this.items[position]);
    return v;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    View v = inflater.inflate(R.layout.actionbar_spinner_view, null);
    TextView titleTextView = (TextView) v.findViewById(R.id.title_text_view);
    TextView subtitleTextView = (TextView) v.findViewById(R.id.subtitle_text_view);
    titleTextView.setText(this.title);
    subtitleTextView.setText(this.items[position].toUpperCase());
    return v;
  }
}
