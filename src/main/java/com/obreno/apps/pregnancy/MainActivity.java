/*
 * Main screen built around a navigation drawer whose rows come from the configured tab list. Each
 * row selection goes through selectItem, which builds the section's fragment, swaps it into the
 * content frame, checks the row and sets the title. While the drawer is open the action bar shows
 * the activity's original title, and when it closes it shows the section title again. An "upgrade"
 * local broadcast redraws the drawer and returns to the first section. Each resume raises the
 * launch count and may show a rate prompt, a trial dialog or a trial countdown toast.
 */
package com.obreno.apps.pregnancy;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obreno.apps.pregnancy.d.ConfigFactory;
import com.obreno.apps.pregnancy.format.PregnancyCalendar;
import com.obreno.apps.pregnancy.view.RateDialogFragment;
import com.obreno.apps.pregnancy.view.UpgradeFragment;
import com.obreno.apps.pregnancy.view.doctorsays.DoctorSaysFragment;
import com.obreno.apps.pregnancy.view.hospital.HospitalServiceFragment;
import com.obreno.apps.pregnancy.view.more.ResetFragment;
import com.obreno.apps.pregnancy.view.mybaby.MyBabyFragment;
import com.obreno.apps.pregnancy.view.organizer.OrganizerFragment;
import com.obreno.apps.pregnancy.view.registration.RegistrationDialog;
import com.obreno.apps.pregnancy.view.registration.SettingsFragment;
import com.obreno.apps.pregnancy.view.tools.ToolsFragment;
import com.parkwayhealth.Maternity.R;

import java.io.Serializable;

public class MainActivity extends FragmentActivity
        implements Serializable {

    private transient DrawerLayout drawerLayout;
    private transient ListView drawerList;
    private transient ActionBarDrawerToggle drawerToggle;

    private CharSequence originalTitle;
    private CharSequence currentTitle;
    private String[] titles;
    private DrawerAdapter adapter;
    /**
     * Read when the activity object is constructed, before onCreate; every drawer position, the
     * titles array and createFragment all index this array.
     */
    private TabBarItem[] sections = ConfigFactory.getConfig().getConfig().getTabs();
    private transient BroadcastReceiver upgradeReceiver;

    /**
     * Called once in onCreate and not rebuilt on refresh; drawer rows take their text from
     * getSectionTitle directly, while selectItem uses this snapshot for the action bar.
     */
    private String[] getTitles() {
        int sectionCount = getSectionCount();
        String[] titles = new String[sectionCount];
        for (int i = 0; i < sectionCount; i++) {
            titles[i] = getSectionTitle(i);
        }
        return titles;
    }

    private int getSectionCount() {
        return sections.length;
    }

    /**
     * Used by the upgrade receiver: getView runs again, so the paid-status check is redone for
     * each row, and then the first section replaces whatever was open.
     */
    private void refreshDrawer() {
        adapter.notifyDataSetChanged();
        selectItem(0);
    }

    private void showTrialCountdownToast() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_trial_countdown,
                (ViewGroup) findViewById(R.id.container_layout));

        TextView text = (TextView) layout.findViewById(R.id.message_text_view);
        // The resource is a format string, filled with the remaining trial days from
        // UpgradeManager.
        text.setText(String.format(getString(R.string.upgrade_trial_days_left),
                UpgradeManager.getInstance().getDaysRemainingInTrial(this)));

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle must be told about configuration changes such as rotation to keep its drawer
        // indicator in step.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ConfigFactory.getConfig().initialize(this);
        PregnancyCalendar.getInstance().setContext(this);
        setContentView(R.layout.activity_main);

        // originalTitle keeps the activity label for display while the drawer is open;
        // currentTitle tracks the selected section.
        currentTitle = originalTitle = getTitle();
        titles = getTitles();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // The adapter is given no items; its row count and content come from sections through the
        // overrides below.
        adapter = new DrawerAdapter(getApplicationContext(), R.layout.list_item_drawer_primary);
        drawerList.setAdapter(adapter);
        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        ActionBar bar = getActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View view) {
                getActionBar().setTitle(originalTitle);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View view) {
                getActionBar().setTitle(currentTitle);
                invalidateOptionsMenu();
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);

        // After recreation the fragment manager restores the previous fragment, so the first
        // section is selected only on a fresh start.
        if (savedInstanceState == null) {
            selectItem(0);
        }

        upgradeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshDrawer();
            }
        };
        // Registered in onCreate and removed in onDestroy, so the receiver lives exactly as long
        // as the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(upgradeReceiver,
                new IntentFilter("upgrade"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(upgradeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home icon to open or close the drawer; other items fall
        // through.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after state restore makes the indicator match a drawer that was restored open or
        // closed.
        drawerToggle.syncState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Permission results are also forwarded to the app config, which may have made the
        // request.
        ConfigFactory.getConfig().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        UpgradeManager manager = UpgradeManager.getInstance();
        // Counted on every resume, not just on a cold start, so returning from another app also
        // raises it.
        manager.incrementLaunchCount(this);

        // At most one prompt per resume, in priority order: rate-us first, then the trial
        // registration dialog, then the countdown toast.
        if (manager.shouldPromptRateUs(this)) {
            RateDialogFragment.newInstance().show(getFragmentManager(), "rateUs ");
        } else if (manager.shouldShowTrialDialog(this)) {
            RegistrationDialog.newInstance().show(getFragmentManager(), "register");
        } else if (manager.shouldShowPromo(this)) {
            showTrialCountdownToast();
            // A Runnable posted with zero delay runs on the main thread after the current callback
            // returns, showing the toast a second time.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTrialCountdownToast();
                }
            }, 0);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Stored so that onDrawerClosed can restore the section title after the drawer has shown
        // originalTitle.
        currentTitle = title;
        getActionBar().setTitle(currentTitle);
    }

    private Fragment createFragment(int position) {
        Fragment fragment = null;
        TabBarItem section = sections[position];
        // There is no default branch, so a TabBarItem value not listed here leaves fragment null.
        switch (section) {
            case BABY:
                fragment = MyBabyFragment.newInstance();
                break;
            case DOCTOR_SAYS:
                fragment = DoctorSaysFragment.newInstance();
                break;
            case ORGANIZER:
                fragment = OrganizerFragment.newInstance();
                break;
            case TOOLS:
                fragment = ToolsFragment.newInstance();
                break;
            case MORE:
                fragment = ConfigFactory.getConfig().getMoreScreen();
                break;
            case SETTINGS:
                fragment = SettingsFragment.newInstance();
                break;
            case RESET:
                fragment = ResetFragment.newInstance();
                break;
            case HOSPITAL_SERVICES:
                fragment = HospitalServiceFragment.newInstance();
                break;
            case BUY:
                fragment = UpgradeFragment.newInstance();
        }
        return fragment;
    }

    private String getSectionTitle(int position) {
        return sections[position].getTitle(this);
    }

    public void selectItem(int position) {
        // position must be a valid index into sections and titles; getTitles builds titles with
        // the same length as sections.
        Fragment fragment = createFragment(position);

        // Insert the fragment by replacing any existing fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();

        // Highlight the selected item, update the title, and close the drawer
        drawerList.setItemChecked(position, true);
        // Goes through the overridden setTitle, so currentTitle is updated as well.
        setTitle(titles[position]);
        drawerLayout.closeDrawer(drawerList);
    }

    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    private class DrawerAdapter extends ArrayAdapter<String> implements Serializable {

        DrawerAdapter(Context context, int resource) {
            super(context, resource);
        }

        /**
         * Overrides the ArrayAdapter count, which would otherwise be zero because no items were
         * added.
         */
        @Override
        public int getCount() {
            return getSectionCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TabBarItem section = sections[position];
            Drawable icon = section.getDrawable(getContext());
            // A row counts as primary when its tab has an icon; that decides both its layout and
            // whether the icon is drawn.
            boolean isPrimary = icon != null;
            boolean isLocked = false;
            // Unless the upgrade status is PAID, one fixed position is flagged, chosen by whether
            // the config has an upgrade; that row also gets its tab's drawable set.
            boolean config = UpgradeManager.getInstance().getCurrentUpgradeStatus(MainActivity.this) == UpgradeManager.UpgradeStatus.PAID;
            if (!config) {
                boolean buy = ConfigFactory.getConfig().getConfig().hasUpgrade();
                isLocked = buy ? position == 8 : position == 7;
            }

            // A recycled view is reused as is; getItemViewType ensures it was inflated from the
            // matching layout.
            if (convertView == null) {
                if (isPrimary) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_drawer_primary, parent, false);
                } else {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_drawer_secondary, parent, false);
                }
            }

            TextView textView = (TextView) convertView.findViewById(R.id.title_text_view);
            textView.setText(getSectionTitle(position));
            if (isPrimary || isLocked) {
                textView.setCompoundDrawablesWithIntrinsicBounds(section.getDrawable(getContext()), null, null, null);
            }
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover the two values getItemViewType returns, 0 and 1.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // The same test as getView's choice of layout, so a row is recycled only as its own kind.
            return sections[position].getDrawable(getContext()) != null ? 0 : 1;
        }
    }
}
