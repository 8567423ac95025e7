package com.obreno.apps.pregnancy.view.tools;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obreno.apps.pregnancy.format.DurationFormatter;
import com.obreno.apps.pregnancy.view.BaseFragment;
import com.parkwayhealth.Maternity.R;

import java.text.DateFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base for a timer screen with a start/stop toggle above a list with multi-select delete. A null
 * getRunningDuration() means no timer is running, and every branch here keys off that.
 */
public abstract class BaseTimerFragment extends BaseFragment {
	private transient Timer timer;
	protected transient TextView timerText;
	private transient ToggleButton timerToggle;
	protected static DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
	protected boolean stopped = false;

	/**
	 * Toggle listener. When checked with no running start, it asks for a start. When checked with
	 * a start already running but no Timer, it only resumes ticking. Unchecking always goes to
	 * onStopRequested.
	 */
	private void onTimerToggled(boolean checked) {
		if (checked) {
			if (getRunningDuration() == null) {
				onStartRequested();
			} else if (timer == null) {
				startTimer();
			}
		} else {
			onStopRequested();
		}
	}

	private void startTimer() {
		timer = new Timer();
		// Ticks every 100 ms, starting at once. TimerTask runs on the Timer's own thread, so the
		// UI work is posted to the UI thread.
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				getHostActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onTimerTick();
					}
				});
			}
		}, 0, 100);
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Ticking ends by itself on the first tick after the running duration becomes null.
	 */
	private void onTimerTick() {
		updateDisplay();
		if (getRunningDuration() == null) {
			stopTimer();
		}
		onTimerUpdated();
	}

	protected void onTimerUpdated() {
		// do nothing by default
	}

	/**
	 * Order: a running timer shows its elapsed time; otherwise, if not stopped, the saved duration
	 * or zero; otherwise zero. Checking the toggle here fires the listener only if it was unchecked.
	 */
	private void updateDisplay() {
		Long runningDuration = getRunningDuration();
		if (runningDuration != null) {
			timerToggle.setChecked(true);
			timerText.setText(DurationFormatter.formatTimer(runningDuration));
		} else if (!stopped) {
			Long savedDuration = getSavedDuration();
			if (savedDuration != null) {
				timerText.setText(DurationFormatter.formatTimer(savedDuration));
			} else {
				timerText.setText(DurationFormatter.formatTimer(0));
			}
		} else {
			timerText.setText(DurationFormatter.formatTimer(0));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// A cancelled Timer cannot be rescheduled, so it is dropped and startTimer builds a new
		// one.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	protected void onStartRequested() {
		if (isFreeVersion()) {
			showRegistrationDialog();
			timerToggle.setChecked(false);
			return;
		}

		// An unchecked toggle is only checked here. Its listener re-enters through
		// onTimerToggled, which lands back here with the toggle checked and starts the timer.
		if (timerToggle.isChecked()) {
			if (timer == null) {
				startTimer();
			}
		} else {
			timerToggle.setChecked(true);
		}
	}

	protected void onStopRequested() {
		// Same round trip as onStartRequested: unchecking fires the listener, which comes back
		// here to the else branch.
		if (timerToggle.isChecked()) {
			timerToggle.setChecked(false);
		} else {
			stopTimer();
			if (stopped) {
				timerText.setText(DurationFormatter.formatTimer(0));
			}
		}
	}

	protected abstract ListAdapter createListAdapter();

	protected abstract View createHeaderView();

	protected abstract Long getSavedDuration();

	protected abstract Long getRunningDuration();

	protected abstract void deleteItems(long[] checkedItemIds);

	protected void bindViews(View view) {
		timerText = (TextView) view.findViewById(R.id.timer_text_view);
		timerToggle = (ToggleButton) view.findViewById(R.id.timer_toggle_button);
		timerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				onTimerToggled(isChecked);
			}
		});

		final ListView listView = (ListView) view.findViewById(R.id.list_view);
		// Not selectable, so it takes no checks or clicks. Older platform versions require headers
		// to be added before setAdapter.
		listView.addHeaderView(createHeaderView(), null, false);
		listView.setAdapter(createListAdapter());

		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
				int checkedCount = listView.getCheckedItemCount();
				mode.setTitle(String.valueOf(checkedCount));
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {

			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				MenuInflater inflater = mode.getMenuInflater();
				inflater.inflate(R.menu.menu_delete_row, menu);
				return true;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				switch (item.getItemId()) {
				case R.id.delete_row_item:
					// Returns item ids, not list positions, and is empty unless the adapter
					// reports stable ids.
					long[] checkedItemIds = listView.getCheckedItemIds();
					deleteItems(checkedItemIds);
					mode.finish();
					return true;
				default:
					return false;
				}
			}
		});

		timerText = (TextView) view.findViewById(R.id.timer_text_view);
		// With a running start, this can check the toggle and so start ticking when the views are
		// bound.
		updateDisplay();
	}
}
