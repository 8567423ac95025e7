package com.obreno.apps.pregnancy.view.doctorsays;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obreno.apps.pregnancy.format.PregnancyCalendar;
import com.obreno.apps.pregnancy.view.BaseFragment;
import com.parkwayhealth.Maternity.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fragment representing the pregnancy timeline.
 *
 */
public class TimelineFragment extends BaseFragment
{
	// formatter for week dates
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("MMM d", Locale.getDefault());

	// layout that contains the week views
	private LinearLayout weeksLayout;

	/**
	 * Builds the 40 week rows first, then, if the current week is known, scrolls so that week sits
	 * near the middle of the screen.
	 */
	private void initViews(final View view)
	{
		// initialize timeline
		weeksLayout = (LinearLayout)view.findViewById(R.id.weeks_layout);
		// weeksLayout must be assigned before this call, because every week row is added to it.
		addWeekViews();

		// scroll view
		final HorizontalScrollView scrollView = (HorizontalScrollView)view.findViewById(R.id.scroll_view);

		// find current week
		final Integer currentWeek = PregnancyCalendar.getInstance().getCurrentWeek();
		// With no current week, no scroll is scheduled and the timeline stays at its start.
		if(currentWeek != null)
		{
			// find percent of scroll that should be from the left based on the what week we're in.
			final float percentage = currentWeek / 40f;

			// we need to know how big the parts are to figure out the scroll position.
			final Drawable part1Image = ((ImageView)view.findViewById(R.id.timeline_part_1_image_view)).getDrawable();

			// get the size of the screen
			final Display display = getHostActivity().getWindowManager().getDefaultDisplay();
			final Point size = new Point();
			// The Point receives the display width and height in pixels, and only the width is
			// used.
			display.getSize(size);

			// The timeline is taken to be two part images wide. For example, a 2000 px part at
			// week 20 gives 4000 * 0.5 = 2000, minus half of a 1080 px screen = 1460. Early weeks
			// go negative, and HorizontalScrollView.scrollTo clamps that to its scroll bounds.
			final int scrollX = (int) ((part1Image.getIntrinsicWidth() * 2) * percentage) - (size.x / 2);

			// place a delay on the animation to make sure everything is laid out properly before animating
			scrollView.postDelayed(new Runnable()
			{
				// Scrolling before the child has been measured would be clamped to 0, so the
				// scroll is deferred 500 ms.
				@Override
				public void run()
				{
					// scroll to the current week
					scrollView.scrollTo(scrollX, 0);
				}
			}, 500);
		}
	}

	/**
	 * Adds all the week views to the timeline
	 */
	private void addWeekViews()
	{
		// These values are read once, so all 40 rows share the same range check and current week.
		final PregnancyCalendar calendar = PregnancyCalendar.getInstance();
		final boolean isWeekInRange = calendar.isWeekInRange();
		final Integer currentWeek = calendar.getCurrentWeek();

		// iterate through all weeks
		for(int i = 1; i <= 40; i++)
		{
			final LayoutInflater layoutInflater = (LayoutInflater) getHostActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing the parent gives the row its layout params; it is attached explicitly at the
			// end of the loop.
			final RelativeLayout weekView = (RelativeLayout)layoutInflater.inflate(R.layout.fragment_timeline_week, weeksLayout, false);

			// set the date
			final TextView dateTextView = (TextView)weekView.findViewById(R.id.date_text_view);
			final Date weekDate = calendar.getDateOfWeek(i);
			// Outside the pregnancy range the date is set to null, which leaves the date label
			// empty.
			final String weekDateStr = isWeekInRange ? DATE_FORMAT.format(weekDate) : null;
			dateTextView.setText(weekDateStr);

			// set the week label
			final TextView weekTextView = (TextView)weekView.findViewById(R.id.week_text_view);
			// The label format takes the week number, from 1 to 40.
			weekTextView.setText(String.format(getString(R.string.midwife_pregnancy_timeline_week_label), i));

			// if current week
			if(isWeekInRange && currentWeek == i)
			{
				// show the current week icon
				final View currentWeekView = weekView.findViewById(R.id.current_week_view);
				// Only the current week's row shows the marker and the translucent background.
				currentWeekView.setVisibility(View.VISIBLE);

				// set the background to white transparent for the whole week
				weekView.setBackgroundColor(getResources().getColor(R.color.white_transparent));
			}

			// add the week view to the timeline
			weeksLayout.addView(weekView);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// The layout must be inflated before initViews, which looks up its children.
		final View view = inflater.inflate(R.layout.fragment_timeline, container, false);
		initViews(view);
		return view;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
}
