/*
 * Dialog fragment showing a grid of numbered week buttons; tapping one passes its number to the
 * listener and dismisses the dialog. newInstance stores the listener and current week in the
 * arguments, onCreate reads them back, and the adapter highlights the current week. The number of
 * buttons comes from the app configuration's limit, which depends on whether the free version is
 * active.
 */
package com.obreno.apps.pregnancy.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.parkwayhealth.Maternity.R;

import java.io.Serializable;

public class WeekPickerDialogFragment extends BaseDialogFragment {

  public WeekPickerDialogFragment() {}

  public interface WeekListener extends Serializable {
    void onWeekSelected(int week);
  }
  private WeekListener listener;
  private int week;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      this.listener = (WeekListener) getArguments().getSerializable("listener");
      // Defaults to 0 if absent, which matches no button, since numbering starts at 1.
      this.week = getArguments().getInt("week");
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Activity activity = getHostActivity();
    GridView weekGridView = (GridView) activity.getLayoutInflater().inflate(R.layout.dialog_coverflow, null);

    weekGridView.setAdapter(new WeekAdapter());

    return new AlertDialog.Builder(activity)
        .setView(weekGridView)
        .create();
  }

  public static WeekPickerDialogFragment newInstance(WeekListener listener, int currentWeek) {
    WeekPickerDialogFragment weekPickerDialog = new WeekPickerDialogFragment();
    Bundle args = new Bundle();
    args.putSerializable("listener", listener);
    args.putInt("week", currentWeek);
    weekPickerDialog.setArguments(args);

    return weekPickerDialog;
  }

  private class WeekAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      // Evaluated each time the grid asks for the count, so the upgrade status is read again at
      // that point.
      return getAnalytics().getConfig().getLimit(isFreeVersion());
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = LayoutInflater.from(getHostActivity()).inflate(R.layout.list_item_grid_cell, parent, false);
      }
      // Buttons are numbered from 1: position 0 shows week 1, and position 9 shows week 10.
      int num = position + 1;
      Button weekButton = ViewCache.findViewCached(convertView, R.id.action_button);
      weekButton.setText(String.valueOf(num));
      // The number is kept in the tag so the click handler reads the value of the view it is
      // currently bound to, even after the cell is recycled.
      weekButton.setTag(num);
      weekButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          listener.onWeekSelected((Integer) v.getTag());
          dismiss();
        }
      });

      // Recycled cells are reset here so that a reused button drops a stale highlight.
      weekButton.setSelected(num == week);
      return convertView;
    }
  }
}
