/*
 * Shows three tool screens (weight tracker, kick counter, contraction timer) as swipeable pages
 * and mirrors them as action bar tabs. onCreate switches the host's action bar to tab mode and
 * clears any old tabs. onCreateView then builds the pager adapter and calls setupTabs, which adds
 * one tab per page. Selection stays in sync both ways: swiping to a page selects its tab, and
 * picking a tab moves the pager, because tab positions and page indexes match.
 */
package com.obreno.apps.pregnancy.view.tools;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obreno.apps.pregnancy.view.BaseFragment;
import com.parkwayhealth.Maternity.R;

import java.io.Serializable;

public class ToolsFragment extends BaseFragment implements ActionBar.TabListener {
	private transient ViewPager pager;
	private ToolsPagerAdapter pagerAdapter;

	private void setupTabs() {
		final ActionBar bar = getActivityActionBar();

		// Keeps the tab in step with the page. setSelectedNavigationItem calls back into
		// onTabSelected, which sets the pager to the page it already shows.
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int i) {
				bar.setSelectedNavigationItem(i);
			}
		});

		// Tabs are added in page order, so a tab's position is its page index, which onTabSelected
		// relies on.
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			ActionBar.Tab tab = bar.newTab();
			tab.setText(pagerAdapter.getPageTitle(i));
			tab.setTabListener(this);
			bar.addTab(tab);
		}
	}

	public static ToolsFragment newInstance() {
		return new ToolsFragment();
	}

	public class ToolsPagerAdapter extends FragmentStatePagerAdapter implements Serializable {
		ToolsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions 0 to 2 match getCount, so the pager never asks for another and the null
			// default is not reached.
			switch (position) {
			case 0:
				return WeightTrackerFragment.newInstance();
			case 1:
				return KickCounterFragment.newInstance();
			case 2:
				return ContractionTimerFragment.newInstance();
			default:
				return null;
			}
		}

		@Override
		public int getCount() {
			return 3;
		}

		public CharSequence getPageTitle(int position) {
			switch (position) {
			case 0:
				return ToolsFragment.this.getString(R.string.tools_weight_tracker_nav_title);
			case 1:
				return ToolsFragment.this.getString(R.string.tools_kick_counter_nav_title);
			case 2:
				return ToolsFragment.this.getString(R.string.tools_contraction_timer_nav_title);
			default:
				return null;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tools, container, false);
		pagerAdapter = new ToolsPagerAdapter(getFragmentManager());
		pager = (ViewPager) view.findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		setupTabs();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActivityActionBar();
		// Tabs left by an earlier screen are removed first. onCreate runs before onCreateView, so
		// setupTabs starts from an empty bar.
		actionBar.removeAllTabs();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowCustomEnabled(false);
		actionBar.setCustomView(null);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		pager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
