package com.obreno.apps.pregnancy.view.mybaby;

import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obreno.apps.pregnancy.d.ConfigFactory;
import com.obreno.apps.pregnancy.format.PregnancyCalendar;
import com.obreno.apps.pregnancy.service.EventTracker;
import com.obreno.apps.pregnancy.view.BaseFragment;
import com.obreno.apps.pregnancy.view.WeekPickerDialogFragment;
import com.parkwayhealth.Maternity.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Shows one BabyWeekFragment page per pregnancy week. Pager positions are 0-based and weeks are
 * 1-based, so position p shows week p + 1.
 */
public class MyBabyFragment extends BaseFragment implements WeekPickerDialogFragment.WeekListener  {

	private transient ViewPager pager;
	private transient BabyPagerAdapter pagerAdapter;

	/**
	 * Static, so it is shared by every instance and read by BabyWeekFragment to decide which page
	 * fades its buttons in. It holds a 1-based week and is null until first set.
	 */
	static Integer selectedWeek;
	private transient TextView infoText1;
	private transient TextView infoText2;

	private String buildTitle() {
		String title;
		// A null or empty name selects the template without a name slot.
		if (babyName == null || babyName.length() == 0) {
			String template = getString(R.string.baby_page_title_landscape_pad_no_name);
			title = String.format(template, selectedWeek);
		} else {
			String template = getString(R.string.baby_page_title_landscape_pad_name);
			title = String.format(template, babyName, selectedWeek);
		}
		// The gender placeholders are filled after String.format, so the template may hold both
		// kinds of placeholder.
		title = PregnancyCalendar.formatTemplate(title, babyGender);

		return title;
	}


	private void selectCurrentWeek() {
		PregnancyCalendar calendar = PregnancyCalendar.getInstance();
		setSelectedWeek(calendar.getCurrentWeek());
	}

	public static MyBabyFragment newInstance() {
		MyBabyFragment fragment = new MyBabyFragment();
		return fragment;
	}

	private void updateInfoBar() {
		PregnancyCalendar calendar = PregnancyCalendar.getInstance();
		if (calendar.isWeekInRange()) {
			Integer trimester = calendar.getTrimester();
			Integer daysUntilDue = calendar.getDaysUntilDue();

			infoText1.setText(calendar.getBabyDescription(babyName, babyGender));

			String trimesterText = getStringByName("baby_cal_trimester");
			// Appends the number, e.g. "Trimester 2", only in two-pane mode and when
			// baby_cal_trimester is non-empty. Otherwise it uses the per-trimester string, e.g.
			// common_trimester2.
			if (!isTwoPane() || trimesterText.length() == 0) {
				trimesterText = getStringByName("common_trimester" + trimester);
			} else {
				trimesterText += " " + trimester;
			}

			// Format arguments are the trimester text first and the day count second.
			infoText2.setText(
				String.format(getLocalizedString("baby_cal_x_days_to_go",daysUntilDue),
						trimesterText, daysUntilDue));

			if (!isFreeVersion()) {
				int visibility = calendar.isWeekInRange() ? View.VISIBLE : View.INVISIBLE;
				infoText1.setVisibility(visibility);
				infoText2.setVisibility(visibility);
			}
		}
	}

	private void updateTitle() {
		String title = buildTitle();
		getHostActivity().setTitle(title);
	}

	@Override
	protected void updateView() {
		super.updateView();
		if (isFreeVersion()) {
			infoText1.setVisibility(View.INVISIBLE);
			infoText2.setVisibility(View.INVISIBLE);
		} else {
			infoText1.setVisibility(View.VISIBLE);
			infoText2.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDueDateChanged() {
		super.onDueDateChanged();
		selectCurrentWeek();
	}

	@Override
	protected void onDataLoaded() {
		super.onDataLoaded();
		updateTitle();
		updateInfoBar();
	}

	@Override
	protected void onUpgradeChanged() {
		super.onUpgradeChanged();
		// The page count depends on isFreeVersion(), so a change of upgrade state must make the
		// pager read getCount() again.
		pagerAdapter.notifyDataSetChanged();
	}

	boolean isTwoPane() {
		return true;
	}

	Collection<ObjectAnimator> createFadeOutAnimators() {
		List<ObjectAnimator> animations = new ArrayList<>();
		animations.add(ObjectAnimator.ofFloat(infoText1, "alpha", 1.0f, 0.0f));
		animations.add(ObjectAnimator.ofFloat(infoText2, "alpha", 1.0f, 0.0f));
		return animations;
	}

	Collection<ObjectAnimator> createFadeInAnimators() {
		List<ObjectAnimator> animations = new ArrayList<>();
		// Builds animators only when the bars are fully hidden, so already visible text does not
		// flash back from zero alpha. Otherwise it returns an empty list.
		if (infoText1.getAlpha() == 0.0f) {
			animations.add(ObjectAnimator.ofFloat(infoText1, "alpha", 0.0f, 1.0f));
			animations.add(ObjectAnimator.ofFloat(infoText2, "alpha", 0.0f, 1.0f));
		}
		return animations;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		// The static survives fragment recreation, so the week is picked only the first time. The
		// current week is clamped to the page count: with week 30 and 20 pages, week 20 is
		// selected.
		if (selectedWeek == null) {
			if (PregnancyCalendar.getInstance().isWeekInRange()) {
				selectedWeek = PregnancyCalendar.getInstance().getCurrentWeek();
				int maxWeek = getAppComponent().getConfig().getLimit(isFreeVersion());
				if (selectedWeek > maxWeek) {
					selectedWeek = maxWeek;
				}
			} else {
				selectedWeek = 1;
			}
		}
	}


	/**
	 * Keeps each fragment it creates in bubbleFragments so the page listener can reach the
	 * fragment on the current page.
	 */
	private class BabyPagerAdapter extends FragmentStatePagerAdapter implements Serializable {
		private SparseArray<BabyWeekFragment> bubbleFragments;

		BabyPagerAdapter(FragmentManager fm) {
			super(fm);
			bubbleFragments = new SparseArray<>();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Drops the cached fragment for this position, so getFragmentAt returns null for it
			// afterwards.
			bubbleFragments.remove(position);
		}

		@Override
		public Fragment getItem(int position) {
			BabyWeekFragment fragment = BabyWeekFragment.newInstance(toWeekNumber(position));
			bubbleFragments.put(position, fragment);
			// A page created while it is already current gets its buttons shown here.
			if (position == pager.getCurrentItem()) {
				fragment.showButtons();
			}
			return fragment;
		}

		BabyWeekFragment getFragmentAt(int position) {
			return bubbleFragments.get(position);
		}

		@Override
		public int getCount() {
			// Must match the clamp on selectedWeek; toPagerPosition(selectedWeek) has to stay
			// below this count.
			return getAppComponent().getConfig().getLimit(isFreeVersion());
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first keeps repeated calls from adding the menu items twice.
		menu.clear();
		inflater.inflate(R.menu.menu_my_baby, menu);
		setupMenu(menu);
		MenuItem item = menu.findItem(R.id.home);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				selectCurrentWeek();
				// Returning false leaves the click unconsumed, so other handling still runs.
				return false;
			}
		});

		item = menu.findItem(R.id.coverflow);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				WeekPickerDialogFragment dialogFragment = WeekPickerDialogFragment.newInstance(MyBabyFragment.this, selectedWeek);
				dialogFragment.show(getHostActivity().getFragmentManager(), "addAppointment");

				return false;
			}
		});


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		ActionBar bar = getActivityActionBar();

		// Removes tabs and any custom view so this screen shows only the standard title bar.
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		bar.setDisplayShowTitleEnabled(true);
		bar.removeAllTabs();
		bar.setDisplayShowCustomEnabled(false);
		bar.setCustomView(null);

		View rootView = inflater.inflate(R.layout.fragment_my_baby, container, false);

		pager = (ViewPager) rootView.findViewById(R.id.pager);
		pagerAdapter = new BabyPagerAdapter(getChildFragmentManager());
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1,
											   int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Buttons hide when a drag starts and return once the pager settles.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					int position = pager.getCurrentItem();
					BabyWeekFragment fragment = pagerAdapter.getFragmentAt(position);
					if (fragment != null) {
						fragment.hideButtons();
					}
				} else if (state == ViewPager.SCROLL_STATE_IDLE) {
					int position = pager.getCurrentItem();
					// Set before the null check, so the selected week follows the pager even when
					// no fragment is cached for the page.
					selectedWeek = MyBabyFragment.this.toWeekNumber(position);
					BabyWeekFragment fragment = pagerAdapter.getFragmentAt(position);
					if (fragment == null) {
						return;
					}
					fragment.showButtons();
					updateTitle();
					trackEvent(R.string.tabbar_baby, String.format(getString(R.string.baby_page_title_landscape_pad_no_name), selectedWeek));
					// In the free version, landing on the last available week asks the user to
					// register.
					if (isFreeVersion() && selectedWeek == getAppComponent().getConfig().getLimit(isFreeVersion())) {
						showRegistrationDialog();
					}
				}
			}

			@Override
			public void onPageSelected(int position) {
				EventTracker eventTracker = ConfigFactory.getConfig().getEventTracker();
				eventTracker.reset();
				eventTracker.trackSelection("Week" + toWeekNumber(position), "my_baby");
			}
		});

		// selectedWeek must be non-null here, because unboxing null throws.
		pager.setCurrentItem(toPagerPosition(selectedWeek));
		infoText1 = (TextView) rootView.findViewById(R.id.infobar_text_view1);
		infoText2 = (TextView) rootView.findViewById(R.id.infobar_text_view2);
		// Only the first info line gets the custom typeface.
		applyTypeface(infoText1);
		return rootView;
	}

	/**
	 * Null falls back to week 1, and a week past the page count is clamped to it, as at creation.
	 * The pager must already exist, because it is used unconditionally.
	 */
	private void setSelectedWeek(Integer week) {
		if (week != null) {
			selectedWeek = Math.min(week, getAppComponent().getConfig().getLimit(isFreeVersion()));
		} else {
			selectedWeek = 1;
		}

		pager.setCurrentItem(toPagerPosition(selectedWeek));
	}

	@Override
	public void onWeekSelected(int week) {
		setSelectedWeek(week);
	}

	/**
	 * Week 1 maps to position 0, so week 12 maps to position 11.
	 */
	private int toPagerPosition (int week) {
		return week - 1;
	}

	private int toWeekNumber (int position) {
		return position + 1;
	}
}
