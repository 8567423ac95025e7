package com.obreno.apps.pregnancy.view.doctorsays;

import android.app.ActionBar;
import android.content.Intent;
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
import android.widget.Button;

import com.obreno.apps.pregnancy.format.PregnancyCalendar;
import com.obreno.apps.pregnancy.model.Frequency;
import com.obreno.apps.pregnancy.model.Tip;
import com.obreno.apps.pregnancy.model.TodoStore;
import com.obreno.apps.pregnancy.model.UserProfile;
import com.obreno.apps.pregnancy.service.EventTracker;
import com.obreno.apps.pregnancy.service.PreferenceStore;
import com.obreno.apps.pregnancy.view.BaseFragment;
import com.obreno.apps.pregnancy.view.SpinnerTitleAdapter;
import com.obreno.apps.pregnancy.view.WeekPickerDialogFragment;
import com.obreno.apps.pregnancy.d.ConfigFactory;
import com.parkwayhealth.Maternity.R;

import java.util.List;
import org.apache.commons.lang3.StringUtils;

/**
 * Shows doctor advice as a pager of pages, one per week in weekly mode or one per week from week 3
 * onward in daily mode.
 */
public class DoctorSaysFragment extends BaseFragment implements WeekPickerDialogFragment.WeekListener {
    /**
     * This is static so page fragments can read it and the value survives recreating this
     * fragment. It is null until the first creation sets it.
     */
    static Integer currentWeek;
    /**
     * The page fragments also read this mode, and it decides how page indexes map to weeks.
     */
    static Frequency viewMode = Frequency.WEEKLY;

    private transient ViewPager viewPager;
    private transient WeekPagerAdapter pagerAdapter;

    private SpinnerTitleAdapter tabAdapter;

    /**
     * Dropdown position 0 is weekly and 1 is daily, matching the order of the menu array.
     */
    private void setupNavigation() {
        String menu[] = new String[2];
        menu[0] = getString(R.string.midwife_index_weekly);
        menu[1] = getString(R.string.midwife_index_daily);
        tabAdapter = new SpinnerTitleAdapter(getHostActivity(), getString(R.string.tabbar_midwife), menu);

        ActionBar.OnNavigationListener mOnNavigationListener = new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int position, long itemId) {
                if (position == 0) {
                    // The week is kept first: the refresh settles the pager, which resets it.
                    Integer week = DoctorSaysFragment.currentWeek;
                    viewMode = Frequency.WEEKLY;
                    pagerAdapter.notifyDataSetChanged();
                    setWeek(week);
                    updateTitle();
                } else {
                    viewMode = Frequency.DAILY;
                    PregnancyCalendar currentCal = PregnancyCalendar.getInstance();
                    Integer currentWeek = currentCal.getCurrentWeek();
                    // Daily pages run from week 3 to the pregnancy's current week. A week beyond
                    // that jumps to the current week, and a week before 3 jumps to week 3.
                    boolean laterWeek = (currentWeek != null) && (DoctorSaysFragment.currentWeek > currentWeek);

                    if (laterWeek) {
                        // The adapter is refreshed before the page is set, so the pager already
                        // holds the daily page count.
                        pagerAdapter.notifyDataSetChanged();
                        selectCurrentWeek();
                        updateTitle();
                    } else if (DoctorSaysFragment.currentWeek < 3) {
                        pagerAdapter.notifyDataSetChanged();
                        setWeek(3);
                        updateTitle();
                    } else {
                        pagerAdapter.notifyDataSetChanged();
                        setWeek(DoctorSaysFragment.currentWeek);
                        updateTitle();
                    }
                }
                return true;
            }
        };

        getActivityActionBar().setListNavigationCallbacks(tabAdapter, mOnNavigationListener);
    }

    /**
     * Build the title of the doctor page.
     */
    private String buildTitle() {
        // For example, this gives "<nav title> • Week 12".
        String title = (getString(R.string.midwife_index_nav_title)
                + " \u2022 " + String.format(getStringByName("common_week_x"), currentWeek));

        return title;
    }

    /**
     * Return the last week this view should show in the pager.
     */
    private int getLastWeek() {
        // In weekly mode this is the page count, one page per week up to the maximum, which
        // depends on whether this is the free version.
        int retWeek = getAppComponent().getConfig().getLimit(isFreeVersion());

        // if coming in from daily nav, use current week, if can
        if (viewMode == Frequency.DAILY) {
            PregnancyCalendar calendar = PregnancyCalendar.getInstance();
            Integer weekInRange = calendar.getCurrentWeek();
            if (calendar.isWeekInRange() && (weekInRange != null)) {
                retWeek = weekInRange;
            }
        }

        return retWeek;
    }

    /**
     * Force pager to show current week, or the first week if there is none.
     */
    private void selectCurrentWeek() {
        PregnancyCalendar cal = PregnancyCalendar.getInstance();
        // A null current week makes setWeek fall back to week 1.
        setWeek(cal.getCurrentWeek());
    }


    public static DoctorSaysFragment newInstance() {
        DoctorSaysFragment fragment = new DoctorSaysFragment();
        return fragment;
    }

    /**
     * Updates the title based on the current pregnancy week.
     */
    private void updateTitle() {
        String title = buildTitle();
        // tabAdapter is null until setupNavigation has run. The activity title is still set.
        if (tabAdapter!= null) {
            tabAdapter.setTitle(title);
            tabAdapter.notifyDataSetChanged();
        }

        getHostActivity().setTitle(title);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
    }

    @Override
    protected void onDueDateChanged() {
        super.onDueDateChanged();
        // A new due date moves the current week, so the pages are rebuilt for it and its page is
        // reselected.
        pagerAdapter.notifyDataSetChanged();
        selectCurrentWeek();
    }

    @Override
    protected void onDataLoaded() {
        super.onDataLoaded();
        updateTitle();
    }

    @Override
    protected void onUpgradeChanged() {
        super.onUpgradeChanged();
        // An upgrade can change the maximum week, and with it the weekly page count.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Sets up the pager.
     */
    private void setupPager(View rootView) {
        viewPager = (ViewPager)rootView.findViewById(R.id.pager);
        pagerAdapter = new WeekPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // once scrolling settles, update for the shown week
            @Override
            public void onPageScrollStateChanged(int state) {
                // Acting only once the pager is idle makes the title update and tracking run once
                // per settled swipe.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int position = viewPager.getCurrentItem();

                    // update the title
                    currentWeek = weekForPage(position);
                    updateTitle();

                    // track the page view
                    trackEvent(R.string.tabbar_midwife, String.format(getString(R.string.midwife_page_title1), currentWeek));

                    // if the last item, ask to register user, but only for the free app
                    if (isFreeVersion() && currentWeek == getAppComponent().getConfig().getLimit(isFreeVersion())) {
                        showRegistrationDialog();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            // track the newly selected week
            @Override
            public void onPageSelected(int position) {
            	EventTracker tracker = ConfigFactory.getConfig().getEventTracker();
				tracker.reset();
				tracker.trackSelection("Week" + weekForPage(position), "doctor_says");
            }
        });
        // The initial page comes from currentWeek, which was set when the fragment was created. It
        // must follow setAdapter.
        viewPager.setCurrentItem( pageForWeek(currentWeek) );

        // timeline button
        final Button timelineButton = (Button)rootView.findViewById(R.id.timeline_button);
        timelineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the free version the button prompts registration instead of opening the
                // timeline.
                if (isFreeVersion()) {
                    // define the press event for the free app.
                    showRegistrationDialog();
                } else {
                    final Intent intent = new Intent(getHostActivity(), TimelineActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Returns the page index for a given week.
     */
    private int pageForWeek(final int week) {
        // Weekly: week 1 is page 0. Daily: week 3 is page 0. This is the inverse of weekForPage.
        if (viewMode == Frequency.WEEKLY) {
            return week - 1;
        }

        return week - 3;
    }

    /**
     * Returns the week for a page index
     */
    private int weekForPage(final int page) {
        // Weekly: page 0 is week 1. Daily: page 0 is week 3.
        if (viewMode == Frequency.WEEKLY) {
            return page + 1;
        }

        return page + 3;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // sets the current week right when this view first loads
        if (currentWeek == null) {
            PregnancyCalendar calendar = PregnancyCalendar.getInstance();

            // if we're in range, set the current week
            if (calendar.isWeekInRange()) {
                // For example, current week 30 with a maximum of 12 starts the pager at week 12.
                currentWeek = calendar.getCurrentWeek();

                // never go past the max amount of weeks
                int maxWeek = getAppComponent().getConfig().getLimit(isFreeVersion());
                if (currentWeek > maxWeek) {
                    currentWeek = maxWeek;
                }
            } else { // lock on the first week, if the calendar isn't in range
                // Outside the pregnancy range the pager always opens on week 1.
                currentWeek = 1;
            }
        }

        // make sure first load of todo and appointment questions go correctly
        loadChecklist(TodoStore.ListType.TO_DO_LIST);
        loadChecklist(TodoStore.ListType.APPOINTMENT_QUESTIONS);
    }

    /**
     * Load the todo/q list from the preferences
     */
    private void loadChecklist(final TodoStore.ListType listType) {
        // When nothing has been saved yet, null is passed to loadList.
        String list = PreferenceStore.getInstance().getString(getHostActivity(), listType.getKey(), null);
        TodoStore.loadList(listType, list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // explicitly reset the dropdown navigation
        ActionBar actionBar = getActivityActionBar();
        // Tabs and custom views left on the shared action bar by other screens are cleared, and
        // the navigation mode is set from config.
        if (getAppComponent().getConfig().isDropdownNavigation()) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            actionBar.setDisplayShowTitleEnabled(false);
        } else {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setDisplayShowTitleEnabled(true);
        }
        actionBar.removeAllTabs();
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setCustomView(null);

        View rootView = inflater.inflate(R.layout.fragment_doctor_says, container, false);
        setupPager(rootView);
        // Navigation must come after setupPager because its listener uses pagerAdapter.
        setupNavigation();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items that are already in the menu from showing up twice.
        menu.clear();
        inflater.inflate(R.menu.menu_doctor_says, menu);
        setupMenu(menu);

        // setup menu items
        MenuItem calendarMenuItem = menu.findItem(R.id.home);
        calendarMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                selectCurrentWeek();
                // Returning false leaves the click unconsumed, so the menu's normal item handling
                // still runs.
                return false;
            }
        });

        MenuItem coverFlowMenuItem = menu.findItem(R.id.coverflow);
        coverFlowMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                WeekPickerDialogFragment picker = WeekPickerDialogFragment.newInstance(DoctorSaysFragment.this, currentWeek);
                picker.show(getHostActivity().getFragmentManager(), "addAppointment");
                return false;
            }
        });


        MenuItem shareMenuItem = menu.findItem(R.id.email);
        shareMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (isFreeVersion()) {
                    // define the press event for the free app.
                    showRegistrationDialog();
                    return false;
                }

                final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                // The rfc822 type makes the chooser offer email clients.
                sendIntent.setType("message/rfc822");
                String emailSubject = String.format(getStringByName("midwife_email_week_subject"), currentWeek);

                // fill with user email address, if possible
                UserProfile profile = UserProfile.getInstance();
                // Preferences are loaded before the email is read, so a saved address is
                // available.
                profile.loadPreferences(getHostActivity());
                String emailAddress = profile.getEmail();
                // The recipient is filled in only when the profile has an address.
                if (emailAddress != null) {
                    sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {emailAddress});
                }
                sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
                String body = buildEmailBody();
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(sendIntent, emailSubject));
                return false;
            }
        });

    }

    /**
     * Build the email body for the current week in title week list form
     *
     * @return String of the email body.
     */
    private String buildEmailBody() {
        StringBuilder sb = new StringBuilder();
        // Tips come from the cache for currentWeek. With none, the body holds only the footer.
        List<Tip> tipItems = Tip.getCachedTips(currentWeek);
        for (Tip item: tipItems) {
            // Each tip is written as "- content", filled in as the page shows it, then a blank line.
            sb.append("- ").append(PregnancyCalendar.formatTemplate(item.getContent(), babyGender))
            .append(System.getProperty("line.separator"))
            .append(System.getProperty("line.separator"));
        }

        // add footer
        String emailFooter = getString(R.string.doctor_says_email_footer);
        if (!StringUtils.isEmpty(emailFooter)) {
            sb.append(emailFooter);
        }

        return sb.toString();
    }

    /**
     * A null week falls back to week 1 before the page is chosen for the current mode.
     */
    private void setWeek(Integer week) {
        if (week != null) {
            currentWeek = week;
        } else {
            currentWeek  = 1;
        }

        viewPager.setCurrentItem( pageForWeek(currentWeek) );
    }

    /****************************
     * WeekListener interface *
     *****************************/

    @Override
    public void onWeekSelected(int week) {
        setWeek(week);
    }

    /**
     * Adapter for handling week pages.
     *
     */
    private class WeekPagerAdapter extends FragmentStatePagerAdapter {

        private SparseArray<DoctorSaysPageFragment> fragments = new SparseArray<DoctorSaysPageFragment>();


        WeekPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // forget the fragment of a removed page
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The reference to a destroyed page is dropped, so the map holds only live pages,
            // keyed by position.
            fragments.remove(position);
        }

        @Override
        public Fragment getItem(int position) {
            DoctorSaysPageFragment fragment = DoctorSaysPageFragment.newInstance(weekForPage(position));
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // Weekly count comes from getLastWeek. Daily count is currentWeek - 2, for weeks 3 to
            // currentWeek; week 10 gives 8 pages, and no current week, or one before week 3, gives 0.
            if (viewMode == Frequency.WEEKLY) {
                return getLastWeek();
            }
            PregnancyCalendar currentCal = PregnancyCalendar.getInstance();
            Integer currentWeek = currentCal.getCurrentWeek();
            if (currentWeek == null) {
                return 0;
            }
            return Math.max(currentWeek - 2, 0);
        }

        /*
         * Forces all views to be recreated.
         */
        @Override
        public int getItemPosition(Object object)  {
            // Every notifyDataSetChanged destroys and rebuilds all pages, which is needed because
            // a mode change alters the week behind each position.
            return POSITION_NONE;
        }
    }
}
