/*
 * Runs a kick-counting session and lists completed sessions, storing all of them as a plist string
 * in preferences. onCreate loads stored sessions into KickSession's list and builds the adapter.
 * bindViews wires the kick button, which starts a session when none is open, counts the kick,
 * saves and updates the count text. A session closes through onStopRequested: on the user's stop,
 * on the tenth kick, or when a timer tick finds two hours elapsed. Closing refreshes the list,
 * saves and resets the shown count to 0. onResume reattaches to a session left open.
 */
package com.obreno.apps.pregnancy.view.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.obreno.apps.pregnancy.format.DurationFormatter;
import com.obreno.apps.pregnancy.model.KickSession;
import com.obreno.apps.pregnancy.model.UserProfile;
import com.obreno.apps.pregnancy.service.PreferenceStore;
import com.obreno.apps.pregnancy.view.ViewCache;
import com.obreno.apps.pregnancy.view.WebViewActivity;
import com.parkwayhealth.Maternity.R;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.List;

public class KickCounterFragment extends BaseTimerFragment implements Serializable {

    /**
     * These formatters are static and shared by all instances, and they use the default locale at
     * class load.
     */
    private static DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.MEDIUM);
    private static DateFormat DATE_TIME_FORMAT = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
    private static NumberFormat NUMBER_FORMAT = NumberFormat.getNumberInstance();

    public static KickCounterFragment newInstance() {
        KickCounterFragment fragment = new KickCounterFragment();
        return fragment;
    }

    /**
     * This is transient, so it is not part of the serialized fragment state. It is assigned in
     * bindViews.
     */
    private transient TextView kicksView;

    private KickSession currentCounter;
    private KickRecordAdapter adapter;

    /**
     * This runs from onResume, after onCreateView has bound kicksView. It calls the base start
     * directly, so no new session is created; only the timer and the count display are restored.
     */
    private void loadCurrentCounter() {
        currentCounter = KickSession.getActiveSession();
        if (currentCounter != null) {
            super.onStartRequested();
            kicksView.setText(NUMBER_FORMAT.format(currentCounter.getKicks()));
        }
    }

    /**
     * An empty plist removes the preference key rather than writing an empty array.
     */
    private void saveKickRecords() {
        NSArray plist = KickSession.toPlistArray();
        PreferenceStore preferenceStore = PreferenceStore.getInstance();
        if (plist.count() > 0) {
            String plistStr = plist.toXMLPropertyList();
            preferenceStore.putString(getHostActivity(), "pref_kick_counter_records", plistStr);
        } else {
            preferenceStore.remove(getHostActivity(), "pref_kick_counter_records");
        }
    }

    private void loadKickRecords() {
        PreferenceStore preferenceStore = PreferenceStore.getInstance();
        String plistStr = preferenceStore.getString(getHostActivity(), "pref_kick_counter_records", null);
        KickSession.loadSessions(plistStr);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCurrentCounter();
    }

    @Override
    protected ListAdapter createListAdapter() {
        return adapter;
    }

    @Override
    @SuppressLint("InflateParams")
    protected View createHeaderView() {
        LayoutInflater layoutInflater = getHostActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.list_item_kick_counter_header, null);
        return view;
    }

    @Override
    protected Long getSavedDuration() {
        // Kick sessions have no saved duration to report, so this always returns null.
        return null;
    }

    @Override
    protected Long getRunningDuration() {
        if (currentCounter != null) {
            return currentCounter.getDurationMillis();
        } else {
            return null;
        }
    }

    @Override
    protected void onTimerUpdated() {
        super.onTimerUpdated();
        // This is checked on each timer update. Once two hours have passed, scheduleEnd is called
        // and the session is stopped as if the user had pressed stop.
        if (currentCounter != null && currentCounter.isTwoHoursElapsed()) {
            currentCounter.scheduleEnd();
            onStopRequested();
        }
    }

    @Override
    protected void onStartRequested() {
        super.onStartRequested();

        // super.onStartRequested has already run. In the free version the method ends here, so no
        // KickSession is created or stored.
        if (isFreeVersion()) {
            return;
        }

        if (currentCounter == null) {
            currentCounter = KickSession.getActiveSession();
            if (currentCounter == null) {
                currentCounter = new KickSession();
                KickSession.addSession(currentCounter);
                saveKickRecords();
            }
        }
    }

    @Override
    protected void onStopRequested() {
        if (currentCounter != null) {
            // The session is closed first, so the adapter's refreshed completed list and the save
            // that follows both reflect it.
            currentCounter.endSession();
            adapter.updateRecords(KickSession.getCompletedSessions());
            currentCounter = null;
            saveKickRecords();
            // The display returns to 0 after each closed session, while the closed session keeps
            // its count in the list.
            kicksView.setText(NUMBER_FORMAT.format(0));
        }

        super.onStopRequested();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
        // This reuses the contraction timer's menu resource. That resource must contain the email
        // and info items looked up below, because findItem returns null for a missing id.
        menuInflater.inflate(R.menu.menu_contraction_timer, menu);
        setupMenu(menu);

        MenuItem emailMenuItem = menu.findItem(R.id.email);
        emailMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");

                String subject = getString(R.string.tools_kick_counter_email_subject);

                UserProfile userProfile = UserProfile.getInstance();
                // The profile is reloaded on each tap. With no saved email the message has no
                // recipient filled in.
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
                intent.putExtra("title", getString(R.string.tools_info_kickcounter_title));
                intent.putExtra("resource", R.raw.kick_counter_info);
                startActivity(intent);
                return false;
            }
        });
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        kicksView = (TextView) view.findViewById(R.id.kicks_text_view);
        kicksView.setText(NUMBER_FORMAT.format(0));

        Button kickButton = (Button) view.findViewById(R.id.kick_button);
        kickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In the free version a tap only shows the registration dialog, and nothing is
                // counted or saved.
                if (isFreeVersion()) {
                    showRegistrationDialog();
                    return;
                }

                // With no open session a tap starts one. The free-version case has already
                // returned, so onStartRequested sets currentCounter before addKick runs.
                if (currentCounter == null) {
                    onStartRequested();
                }
                currentCounter.addKick();
                // The store is written after every kick, so a running count is kept even if the
                // session is never stopped.
                saveKickRecords();
                kicksView.setText(NUMBER_FORMAT.format(currentCounter.getKicks()));
                // the session ends automatically at ten kicks
                if (currentCounter.getKicks() == 10) {
                    // Stop runs first: it closes the session, saves and sets the count text back
                    // to 0, and then the device vibrates for 500 ms. For example, at 9 kicks a tap
                    // sets the text to 10 and then straight back to 0, and the list gains the
                    // finished session.
                    onStopRequested();
                    ((Vibrator) getHostActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // stopped is inherited from BaseTimerFragment. It starts true here, before onResume may
        // restart a stored open session.
        stopped = true;

        loadKickRecords();
        adapter = new KickRecordAdapter(getHostActivity(),
                KickSession.getCompletedSessions());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kick_counter, container, false);
        bindViews(view);
        return view;
    }

    @Override
    protected void deleteItems(long[] ids) {
        // The ids are list positions, since getItemId returns the position. Each id is looked up
        // in the completed list fetched before any removal and removed by object; the store is
        // then saved once and the list redrawn.
        if (ids.length == 0) return;

        final List<KickSession> sessions = KickSession.getCompletedSessions();
        for (long id : ids) {
            KickSession kickSession = sessions.get((int) id);
            KickSession.removeSession(kickSession);
        }
        saveKickRecords();
        adapter.updateRecords(KickSession.getCompletedSessions());
    }

    private String buildEmailBody() {
        StringBuilder builder = new StringBuilder();

        // Each line holds the start date and time, the duration and the kick count, starts with "-
        // " and ends with the platform line separator.
        for (KickSession kickSession : KickSession.getCompletedSessions()) {

            String line = String.format(getString(R.string.tools_kick_counter_email_item_format),
                    DATE_TIME_FORMAT.format(kickSession.getStartTime()),
                    DurationFormatter.formatDefault(getHostActivity(), kickSession.getDurationMillis(), 1),
                    Integer.valueOf(kickSession.getKicks()));
            builder.append("- ");
            builder.append(line);
            builder.append(System.getProperty("line.separator"));
        }

        return builder.toString();
    }

    /**
     * Each row shows a session's start date, start time, duration and kicks. Positions double as
     * the ids that deleteItems receives.
     */
    private class KickRecordAdapter extends BaseAdapter
            implements Serializable {
        private transient final Context context;
        private List<KickSession> records;

        private KickRecordAdapter(Context context, List<KickSession> records) {
            this.context = context;
            this.records = records;
        }

        void updateRecords(List<KickSession> records) {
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
                view = layoutInflater.inflate(R.layout.list_item_kick_counter_record, parent, false);
            }

            KickSession kickSession = records.get(position);

            ((TextView) ViewCache.findViewCached(view, R.id.start_date_text_view)).setText(
                    DATE_FORMAT.format(kickSession.getStartTime()));
            ((TextView) ViewCache.findViewCached(view, R.id.start_time_text_view)).setText(
                    timeFormat.format(kickSession.getStartTime()));

            ((TextView) ViewCache.findViewCached(view, R.id.duration_text_view)).setText(
                    DurationFormatter.formatDefault(getHostActivity(), kickSession.getDurationMillis(), 1));

            ((TextView) ViewCache.findViewCached(view, R.id.kicks_text_view)).setText(
                    NUMBER_FORMAT.format(kickSession.getKicks()));

            return view;
        }
    }
}
