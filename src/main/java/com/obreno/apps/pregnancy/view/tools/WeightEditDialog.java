/*
 * Lets the user add or edit one weight entry with a horizontally scrolling ruler, a live weight
 * label and a date button. newInstance packs the listener, entry and title into the arguments, and
 * onCreate reads them back. onCreateDialog builds the ruler, seeds the weight field from the entry
 * or from the listener, and scrolls the ruler to that value. Ruler moves arrive through the tick
 * callbacks and update the weight field, and a date chosen in the picker is written into the
 * entry. OK writes the weight into the entry and hands it to the listener; Cancel does not call
 * the listener.
 */
package com.obreno.apps.pregnancy.view.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obreno.apps.pregnancy.model.WeightEntry;
import com.obreno.apps.pregnancy.service.PreferenceStore;
import com.obreno.apps.pregnancy.view.BaseDialogFragment;
import com.obreno.apps.pregnancy.view.DateTimePickerDialogFragment;
import com.obreno.apps.pregnancy.view.ScaleScrollView;
import com.parkwayhealth.Maternity.R;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Date;

public class WeightEditDialog extends BaseDialogFragment implements DateTimePickerDialogFragment.DateListener,
		ScaleScrollView.TickListener, Serializable {
	public interface WeightEditListener extends Serializable {
		void onWeightSaved(WeightEntry record);

		double getWeight();
	}

	private transient TextView weightText;
	private WeightEntry record;
	private int titleRes;
	private WeightEditListener listener;
	/**
	 * Always shows exactly one fractional digit, so 62 appears as "62.0".
	 */
	private static NumberFormat numberFormat = NumberFormat.getNumberInstance();

	static {
		numberFormat.setMaximumFractionDigits(1);
		numberFormat.setMinimumFractionDigits(1);
	}
	/**
	 * The weight currently picked on the ruler. OK saves this value, not the entry's earlier
	 * weight.
	 */
	private double weight;

	/**
	 * Label spacing equals one tile of the same bitmap that setupTickBackground repeats, so the
	 * number labels line up with the drawn marks.
	 */
	private int getTickWidth() {
		Drawable tickMetric = getResources().getDrawable(R.drawable.bg_tickmarks_metric);
		return tickMetric.getIntrinsicWidth();
	}

	/**
	 * Falls back to a fresh WeightEntry, so record is non-null for the OK handler and
	 * onDateTimeSet. A missing weight shows as "0.0".
	 */
	private void updateWeightText() {
		if (record == null) {
			record = new WeightEntry();
		}
		Double weight = record.getWeight();
		if (weight == null) {
			weight = 0.0;
		}
		weightText.setText(numberFormat.format(weight));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			listener = (WeightEditListener) args.getSerializable("listener");
			record = (WeightEntry) args.getSerializable("record");
			titleRes = args.getInt("title");
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getHostActivity();
		LayoutInflater inflater = activity.getLayoutInflater();
		final View view = inflater.inflate(R.layout.dialog_weight_edit, null);
		bindViews(view);
		// Runs after bindViews, so a null record seen there is replaced here before any button can
		// be pressed.
		updateWeightText();

		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(titleRes)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// record is non-null because updateWeightText replaced a null one before
						// the dialog was built.
						record.setWeight(weight);
						listener.onWeightSaved(record);
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// do nothing
					}
				}).setView(view).create();
		return dialog;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The listener reference is dropped on detach; onCreate restores it from the arguments
		// when the fragment is created again.
		listener = null;
	}

	/**
	 * One tick is a tenth of a unit, so 625 ticks gives 62.5.
	 */
	private double ticksToWeight(int ticks) {
		return ticks / 10.0;
	}

	private int weightToTicks(double weight) {
		// The cast truncates, so 62.57 gives 625 ticks, which reads back as 62.5.
		return (int) (weight * 10);
	}

	@Override
	public void onTickChanged(int ticks) {
		weight = ticksToWeight(ticks);
		weightText.setText(numberFormat.format(weight));
	}

	@Override
	public void onTickSnapped(int ticks) {
		weightText.setText(String.valueOf(ticksToWeight(ticks)));
	}

	/**
	 * Values go into the arguments bundle rather than fields, so onCreate can read them back when
	 * the fragment is recreated.
	 */
	public static WeightEditDialog newInstance(WeightEditListener listener, WeightEntry record, int title) {
		WeightEditDialog fragment = new WeightEditDialog();
		Bundle args = new Bundle();
		args.putSerializable("listener", listener);
		args.putSerializable("record", record);
		args.putInt("title", title);
		fragment.setArguments(args);
		return fragment;
	}

	private void bindViews(View view) {
		Button dateTimeButton = (Button) view.findViewById(R.id.date_time_button);
		dateTimeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DateTimePickerDialogFragment.newInstance(WeightEditDialog.this, record.getDate(), false).show(
						getHostActivity().getFragmentManager(), "dateTime");
			}
		});

		weightText = (TextView) view.findViewById(R.id.weight_text_view);
		TextView weightUnitText = (TextView) view.findViewById(R.id.weight_unit_text_view);
		setUnitLabel(weightUnitText);

		RelativeLayout rulerContentView = (RelativeLayout) view.findViewById(R.id.scroll_content_view);
		setupTickBackground(rulerContentView);
		final ScaleScrollView scrollView = (ScaleScrollView) view.findViewById(R.id.scroll_view);
		scrollView.setListener(this);
		// Labels sit 34 dp below the top of the ruler content.
		int rulerOffset = dpToPx(34.0F);

		int increment = getTickWidth();
		// Adds 500 labels numbered 0 to 499. Each is 70 px wide with a left margin of i times the
		// tick width minus 35, so label i is centered on x = i × tick width.
		for (int i = 0; i < 500; ++i) {
			TextView text = new TextView(getHostActivity());
			text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			text.setText(String.valueOf(i));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(70,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(increment * i - 35, rulerOffset, 0, 0);
			rulerContentView.addView(text, params);
		}

		// An existing entry seeds the ruler with its own weight; a new entry starts from the
		// listener's weight.
		if (record != null) {
			weight = record.getWeight();
		} else {
			weight = listener.getWeight();
		}

		// The scroll is queued to run later on the UI thread rather than now, while the dialog's
		// views are still being built.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.setCurrentTicks(weightToTicks(weight));
			}
		});
	}

	private void setUnitLabel(TextView weightUnitText) {
		PreferenceStore prefStore = PreferenceStore.getInstance();
		int ret;
		// The unit follows the stored preference and defaults to metric when the config's
		// isInternational() is true. Only the label changes here; the number is shown as it is.
		if (prefStore.getBoolean(getHostActivity(), "pref_weight_unit_metric",
				getAnalytics().getConfig().isInternational())) {
			ret = R.string.common_units_kg;
		} else {
			ret = R.string.common_units_LBS;
		}
		weightUnitText.setText(ret);
	}

	private void setupTickBackground(RelativeLayout rulerContentView) {
		Bitmap tiledBitmap = BitmapFactory.decodeResource(getHostActivity().getResources(),
				R.drawable.bg_tickmarks_metric);
		BitmapDrawable tiledDrawable = new BitmapDrawable(getResources(), tiledBitmap);
		// The bitmap repeats only horizontally, so the marks run across the whole width of the
		// ruler content.
		tiledDrawable.setTileModeX(Shader.TileMode.REPEAT);
		rulerContentView.setBackground(tiledDrawable);
	}

	@Override
	public void onDateTimeSet(Date date) {
		// record is non-null here for the same reason as in the OK handler. The label keeps the
		// ruler's weight, which OK saves.
		record.setDate(date);
		weightText.setText(numberFormat.format(weight));
	}
}
