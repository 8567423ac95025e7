/*
 * Times contractions and lists the completed ones, keeping every record as a plist string in
 * preferences. onCreate loads the stored plist into Contraction's records and builds the list
 * adapter from the completed ones. BaseTimerFragment drives start, stop, running duration and
 * deletion through the overridden hooks. Starting creates and saves an open Contraction; stopping
 * closes it, refreshes the list and saves again, so the stored string follows each change.
 * onResume picks up a contraction still open from an earlier visit. The email menu item turns the
 * completed records into a plain-text message.
 */
package com.obreno.apps.pregnancy.view.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.obreno.apps.pregnancy.format.DurationFormatter;
import com.obreno.apps.pregnancy.model.Contraction;
import com.obreno.apps.pregnancy.model.UserProfile;
import com.obreno.apps.pregnancy.service.PreferenceStore;
import com.obreno.apps.pregnancy.view.ViewCache;
import com.obreno.apps.pregnancy.view.WebViewActivity;
import com.parkwayhealth.Maternity.R;
import org.apache.commons.lang3.math.NumberUtils;

import java.io.Serializable;
import java.util.List;

public class ContractionTimerFragment extends BaseTimerFragment implements Serializable {

    public static ContractionTimerFragment newInstance() {
        ContractionTimerFragment fragment = new ContractionTimerFragment();
        return fragment;
    }

    /**
     * This is the open contraction while timing and null otherwise. It is set by a start request
     * or by onResume and cleared by a stop.
     */
    private Contraction currentTimer;
    private ContractionRecordAdapter adapter;

    private void restoreActiveTimer() {
        currentTimer = Contraction.getActive();
        if (currentTimer != null) {
            // This calls the base start directly and skips this class's onStartRequested. Resuming
            // therefore only restarts the timer display and never creates or saves a record.
            super.onStartRequested();
        }
    }

    /**
     * Called after every add, stop and delete so the stored string follows the in-memory records.
     * When plist.count() is not positive, the key is removed instead of written.
     */
    private void saveContractionRecords() {
        NSArray plist = Contraction.toPlistArray();
        PreferenceStore preferenceStore = PreferenceStore.getInstance();
        if (plist.count() > 0) {
            String plistStr = plist.toXMLPropertyList();
            preferenceStore.putString(getHostActivity(), "pref_contraction_records", plistStr);
        } else {
            preferenceStore.remove(getHostActivity(), "pref_contraction_records");
        }
    }

    private void loadContractionRecords() {
        PreferenceStore preferenceStore = PreferenceStore.getInstance();
        // A null default stands for "no stored records". The string goes unchanged to
        // loadContractions.
        String plistStr = preferenceStore.getString(getHostActivity(), "pref_contraction_records", null);
        Contraction.loadContractions(plistStr);
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreActiveTimer();
    }

    @Override
    protected ListAdapter createListAdapter() {
        return adapter;
    }

    @Override
    protected Long getSavedDuration() {
        // Reports the length of the most recent contraction, or null when Contraction holds none.
        Contraction latestContraction = Contraction.getLatest();
        if (latestContraction != null) {
            return latestContraction.getDurationMillis();
        } else {
            return null;
        }
    }

    @Override
    @SuppressLint("InflateParams")
    protected View createHeaderView() {
        LayoutInflater layoutInflater = getHostActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.list_item_contraction_header, null);
        return view;
    }

    @Override
    protected Long getRunningDuration() {
        if (currentTimer != null) {
            return currentTimer.getDurationMillis();
        } else {
            return null;
        }
    }

    @Override
    protected void onStartRequested() {
        super.onStartRequested();

        // super.onStartRequested has already run. In the free version the method ends here, so no
        // Contraction is created or stored.
        if (isFreeVersion()) {
            return;
        }

        // An already open contraction is reused, so repeated start requests never add a second
        // running record. A new one is saved at once, so it is among the records loaded on the
        // next onCreate.
        if (currentTimer == null) {
            // find running contraction
            currentTimer = Contraction.getActive();
            if (currentTimer == null) {
                currentTimer = new Contraction();
                Contraction.addContraction(currentTimer);
                saveContractionRecords();
            }
        }
    }

    @Override
    protected void onStopRequested() {
        // A stop with no open contraction only reaches the base stop and leaves the records
        // untouched.
        if (currentTimer != null) {
            currentTimer.stop();

            // The adapter is handed the result of getCompleted again and redraws, before
            // currentTimer is cleared and the store is written.
            adapter.updateRecords(Contraction.getCompleted());
            currentTimer = null;
            saveContractionRecords();
        }

        // The base stop runs after the record is closed, whether or not a contraction was open.
        super.onStopRequested();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
        menuInflater.inflate(R.menu.menu_contraction_timer, menu);
        setupMenu(menu);

        // Both click handlers return false, so the click is not reported as consumed.
        MenuItem emailMenuItem = menu.findItem(R.id.email);
        emailMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");

                String subject = getString(R.string.tools_contraction_timer_email_subject);

                UserProfile userProfile = UserProfile.getInstance();
                // Preferences are reloaded on each tap so the recipient reflects the current
                // profile. With no saved email the message has no recipient filled in.
                userProfile.loadPreferences(getHostActivity());
                String email = userProfile.getEmail();
                if (email != null) {
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                }

                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, buildEmailBody());

                startActivity(Intent.createChooser(emailIntent, subject));
                return false;
            }
        });

        MenuItem infoMenuItem = menu.findItem(R.id.info);
        infoMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent intent = new Intent(getHostActivity(), WebViewActivity.class);
                intent.putExtra("title", getString(R.string.tools_info_contractiontimer_title));
                intent.putExtra("resource", R.raw.contraction_timer_info);
                startActivity(intent);
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records are loaded before the adapter is built, so its first list already holds the
        // stored contractions.
        setHasOptionsMenu(true);

        loadContractionRecords();
        adapter = new ContractionRecordAdapter(getHostActivity(),
                Contraction.getCompleted());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contraction_timer, container, false);
        bindViews(view);
        return view;
    }

    @Override
    protected void deleteItems(long[] ids) {
        // The ids are list positions, since getItemId returns the position. Each id is looked up
        // in the completed list fetched before any removal and removed by object; the store is
        // then saved once and the list redrawn. For example, ids {0, 2} remove the first and third
        // completed contractions as listed.
        if (ids.length == 0) return;

        final List<Contraction> contractions = Contraction.getCompleted();
        for (long id : ids) {
            Contraction contraction = contractions.get((int) id);
            Contraction.removeContraction(contraction);
        }
        saveContractionRecords();
        adapter.updateRecords(Contraction.getCompleted());
    }

    private String buildEmailBody() {
        StringBuilder builder = new StringBuilder();

        for (Contraction contraction : Contraction.getCompleted()) {

            // A null interval becomes the text "null", which NumberUtils.toLong turns into 0. A
            // contraction with no previous interval therefore reports a zero interval.
            String line = String.format(getString(R.string.tools_contraction_timer_email_item_format),
                    timeFormat.format(contraction.getStartTime()),
                    timeFormat.format(contraction.getEndTime()),
                    DurationFormatter.formatDefault(getHostActivity(), contraction.getDurationMillis(), 1),
                    DurationFormatter.formatDefault(getHostActivity(),
                            NumberUtils.toLong(String.valueOf(contraction.getIntervalSincePrevious())), 1));
            // Each record becomes one line that starts with "- " and ends with the platform line
            // separator.
            builder.append("- ");
            builder.append(line);
            builder.append(System.getProperty("line.separator"));
        }

        return builder.toString();
    }

    /**
     * Rows are indexed by position in records, and these are the same positions that deleteItems
     * receives as ids.
     */
    private class ContractionRecordAdapter extends BaseAdapter implements Serializable {
        private transient final Context context;
        private List<Contraction> records;

        private ContractionRecordAdapter(Context context, List<Contraction> records) {
            this.context = context;
            this.records = records;
        }

        void updateRecords(List<Contraction> records) {
            this.records = records;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                view = layoutInflater.inflate(R.layout.list_item_contraction_record, parent, false);
            }

            Contraction contraction = records.get(position);

            ((TextView) ViewCache.findViewCached(view, R.id.start_time_text_view)).setText(
                    timeFormat.format(contraction.getStartTime()));
            ((TextView) ViewCache.findViewCached(view, R.id.end_time_text_view)).setText(
                    timeFormat.format(contraction.getEndTime()));

            ((TextView) ViewCache.findViewCached(view, R.id.duration_text_view)).setText(
                    DurationFormatter.formatWithStyle(getHostActivity(), contraction.getDurationMillis(),
                            1, DurationFormatter.DurationStyle.CONTRACTION_DURATION));

            TextView frequencyView = ViewCache.findViewCached(view, R.id.frequency_text_view);
            Long frequency = contraction.getIntervalSincePrevious();
            // A missing interval is shown as 0, which matches the email body.
            if (frequency == null) {
                frequency = 0L;
            }
            frequencyView.setText(
                    DurationFormatter.formatWithStyle(getHostActivity(), frequency,
                            1, DurationFormatter.DurationStyle.CONTRACTION_FREQUENCY));

            return view;
        }
    }
}
