/*
 * Hosts the organizer pages in a ViewPager and keeps the action bar tabs and the pager position in
 * step in both directions: selecting a tab moves the pager, and swiping to a page selects the
 * matching tab. onCreate clears any old tabs and switches the action bar to tab navigation.
 * onCreateView then builds the pager adapter and the pager, and setupPager adds one tab per page.
 * On the first two pages the action bar also shows a filter spinner, and its selection is passed
 * to every fragment that the pager adapter registered when it created pages 0 and 1.
 */
package com.obreno.apps.pregnancy.view.organizer;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.obreno.apps.pregnancy.d.ConfigFactory;
import com.obreno.apps.pregnancy.model.Checklist;
import com.obreno.apps.pregnancy.view.BaseFragment;
import com.obreno.apps.pregnancy.view.ResourceSpinnerAdapter;
import com.obreno.apps.pregnancy.view.WebViewFragment;
import com.parkwayhealth.Maternity.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Displays the organizer view. Provides a ViewPager object that shows the
 * Organizer tabs. Will initialize an ActionBar that displays tabs for
 * navigation.
 */
public class OrganizerFragment extends BaseFragment implements
    ActionBar.TabListener {
  /**
   * Contains the ViewPager and paging logic.
   */
  private OrganizerPagerAdapter pagerAdapter;

  /**
   * ViewPager scrolling between views.
   */
  private ViewPager viewPager;

  /**
   * Callback for implementers to know if a new filter was applied.
   */
  interface OnFilterSelectedListener {
    /**
     * Fires when a user selects a new filter.
     * @param filterIndex
     *          filter selected.
     */
    void onFilterSelected(int filterIndex);
  }

  /**
   * Filled only by OrganizerPagerAdapter.getItem for pages 0 and 1, and nothing here removes
   * entries. A recreated page therefore adds its new fragment next to the old one, and both
   * receive filter events.
   */
  private Set<OnFilterSelectedListener> filterListeners =
      new HashSet<OnFilterSelectedListener>();

  /**
   * Adds a dynamic navigation spinner to the action bar.
   */
  private void addSpinnerNavigation() {
    final String[] filters = new String[] {
        getString(R.string.organizer_todo_list_completed_button_on),
        getString(R.string.organizer_todo_list_completed_button)
    };
    final ResourceSpinnerAdapter adapter = new ResourceSpinnerAdapter(
        this.getHostActivity(), filters, R.string.tabbar_organizer);
    // Inflated without a parent because the view is handed to the action bar as its custom view,
    // not added to this fragment's layout.
    final View view = ((LayoutInflater) getHostActivity()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
        .inflate(R.layout.actionbar_spinner, null);
    Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
    spinner.setAdapter(adapter);
    final ActionBar actionBar = getActivityActionBar();
    // The title is hidden and the custom view shown so the spinner takes the title's place;
    // clearSpinnerNavigation undoes both settings.
    actionBar.setDisplayShowTitleEnabled(false);
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setCustomView(view);
    AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
      /**
       * Passes the selected filter to all registered listeners.
       */
      @Override
      public void onItemSelected(final AdapterView<?> av, final View v,
          final int position, final long id) {
        adapter.notifyDataSetChanged();
        // Every registered fragment is notified, including pages that are not on screen, so all
        // filterable pages switch filter together.
        for (final OnFilterSelectedListener listener : filterListeners) {
          listener.onFilterSelected(position);
        }
      }

      @Override
      public void onNothingSelected(final AdapterView<?> av) {
        // NO-OP
      }
    };
    spinner.setOnItemSelectedListener(listener);
  }

  /**
   * Inflates the pager and page items.
   */
  private void setupPager() {
    final ActionBar actionBar = getActivityActionBar();
    viewPager
        .addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      public void onPageScrollStateChanged(final int state) {
        // NO-OP
      }

      public void onPageScrolled(final int i, final float v, final int v2) {
      }

      public void onPageSelected(final int position) {
        // Every page with a tab moves the action bar tab to it.
        if (position < actionBar.getTabCount()) {
          actionBar.setSelectedNavigationItem(position);
        }
      }
    });
    // Tabs are added in page order so that a tab's position equals its page index, which both
    // onTabSelected and onPageSelected rely on.
    for (int i = 0; i < pagerAdapter.getCount(); i++) {
      final ActionBar.Tab tab = actionBar.newTab();
      tab.setText(pagerAdapter.getPageTitle(i));
      tab.setTabListener(this);
      actionBar.addTab(tab);
    }
  }

  /**
   * Initializes a new ViewPager object.
   * @return view pager object.
   */
  public static OrganizerFragment newInstance() {
    return new OrganizerFragment();
  }

  /**
   * Removes the custom spinner view.
   */
  private void clearSpinnerNavigation() {
    final ActionBar actionBar = getActivityActionBar();
    actionBar.setDisplayShowTitleEnabled(true);
    actionBar.setDisplayShowCustomEnabled(false);
    actionBar.setCustomView(null);
  }

  /*=======================*
   * BaseFragment          *
   * ======================*/

  @Override
  public void onResume() {
    super.onResume();
    // Makes the pager query the adapter again, including the page count read from the config.
    pagerAdapter.notifyDataSetChanged();
  }

  /**
   * Initialize the ActionBar for this section.
   * @param savedInstanceState
   *          previous instance.
   */
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final ActionBar actionBar = getActivityActionBar();
    // Tabs left from an earlier screen or instance are removed first, because setupPager later
    // adds this fragment's own tabs and would otherwise add them next to the old ones.
    actionBar.removeAllTabs();
    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
  }

  /*=======================*
   * FragmentTabListener   *
   *=======================*/

  @Override
  public void onTabSelected(final ActionBar.Tab tab,
      final FragmentTransaction ft) {
    viewPager.setCurrentItem(tab.getPosition());
    // Only pages 0 and 1, the appointments and to-do list, are filterable. Selecting tab 3, for
    // example, removes the spinner, and each later selection of tab 0 or 1 inflates a fresh
    // spinner view.
    if (tab.getPosition() < 2) {
      this.addSpinnerNavigation();
    } else {
      this.clearSpinnerNavigation();
    }
  }

  @Override
  public void onTabUnselected(final ActionBar.Tab tab,
      final FragmentTransaction ft) {
    // NO-OP
  }

  @Override
  public void onTabReselected(final ActionBar.Tab tab,
      final FragmentTransaction ft) {
    // NO-OP
  }

  @Override
  public View onCreateView(final LayoutInflater inflater,
      final ViewGroup container, final Bundle savedInstanceState) {
    final View view = inflater.inflate(
        R.layout.fragment_organizer, container, false);
    pagerAdapter =
        new OrganizerPagerAdapter(getFragmentManager());
    viewPager = (ViewPager) view.findViewById(R.id.pager);
    viewPager.setAdapter(pagerAdapter);
    this.getActivityActionBar().setDisplayShowTitleEnabled(true);
    // setupPager has to run after pagerAdapter and viewPager are assigned, since it reads the page
    // count and installs tab and page callbacks that use viewPager.
    setupPager();
    return view;
  }

  /*===============================*
   * PagerAdapter                  *
   *===============================*/

  /**
   * Pager adapter providing the organizer pages and their titles.
   */
  public class OrganizerPagerAdapter extends FragmentStatePagerAdapter {
    OrganizerPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      // Called only when the pager needs a fragment for a position. Positions above 4 return null,
      // so the configured page count is expected to be at most 5.
      switch (position) {
      case 0:
        AppointmentFragment apptFrag =
            AppointmentFragment.newInstance();
        // Registered here so that spinner selections reach this page's fragment.
        filterListeners.add(apptFrag);
        return apptFrag;
      case 1:
        TodoListFragment todoFrag =
            TodoListFragment.newInstance();
        filterListeners.add(todoFrag);
        return todoFrag;
      case 2:
        return ChecklistFragment.newInstance(Checklist.ChecklistType.BABY_SHOPPING);
      case 3:
        return ChecklistFragment.newInstance(Checklist.ChecklistType.HOSPITAL);
      case 4:
        return WebViewFragment.newInstance(
            R.raw.medications_and_treatments, true);
      default:
        return null;
      }
    }

    @Override
    public int getCount() {
      // The config value sets both the number of pages and, through setupPager, the number of
      // action bar tabs.
      return ConfigFactory.getConfig().getConfig()
          .getOrganizerPageCount();
    }

    /**
     * Titles follow the same positions as getItem and become the tab texts in setupPager.
     */
    public CharSequence getPageTitle(final int position) {
      switch (position) {
      case 0:
        return OrganizerFragment.this.getString(R.string.organizer_appointment_nav_title);
      case 1:
        return OrganizerFragment.this.getString(R.string.organizer_todo_list_nav_title);
      case 2:
        return
            OrganizerFragment.this.getString(R.string.organizer_checklist_nav_title_shopping);
      case 3:
        return OrganizerFragment.this.getString(R.string.organizer_checklist_nav_title_hospital);
      case 4:
        return OrganizerFragment.this.getString(R.string.medications_and_treatments);
      default:
        return null;
      }
    }
  }
}
