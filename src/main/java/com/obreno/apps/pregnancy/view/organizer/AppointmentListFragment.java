/*
 * Lists the user's appointments, switching between upcoming and past ones through the action bar's
 * list navigation, and lets rows be opened for editing or checked and deleted. The showPast flag
 * picks which list currentAppointments fetches from Appointment, and the adapter, the empty text
 * and the click handlers all read through it. A save from the edit dialog or a delete changes
 * Appointment's stored appointments, writes them to preferences as an XML property list through
 * saveAppointments, and then calls refresh to redraw. The adapter is built in onCreate and the
 * views in onCreateView, and the navigation and list callbacks rely on both.
 */
package com.obreno.apps.pregnancy.view.organizer;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.plist.NSObject;
import com.obreno.apps.pregnancy.model.Appointment;
import com.obreno.apps.pregnancy.service.PreferenceStore;
import com.obreno.apps.pregnancy.view.BaseFragment;
import com.obreno.apps.pregnancy.view.SpinnerTitleAdapter;
import com.obreno.apps.pregnancy.view.ViewCache;
import com.parkwayhealth.Maternity.R;

import java.util.ArrayList;
import java.util.List;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class AppointmentListFragment extends BaseFragment implements AppointmentEditDialogFragment.OnAppointmentSavedListener {
    /**
     * Medium date style shared by all rows, so each row shows only the day, not the time.
     */
    private static DateTimeFormatter dateFormatter = DateTimeFormat.mediumDate();

    private AppointmentListAdapter adapter;
    private ListView listView;
    private TextView emptyTextView;
    /**
     * False until navigation picks a position other than 0, so the fragment opens on upcoming
     * appointments.
     */
    private boolean showPast;

    private void setupNavigation() {
        final String[] titles = new String[]{
                getString(R.string.organizer_appointments_upcoming),
                getString(R.string.organizer_appointments_past)
        };
        final SpinnerTitleAdapter spinnerAdapter = new SpinnerTitleAdapter(getHostActivity(), getString(R.string.organizer_appointments_nav_title), titles);

        final ActionBar.OnNavigationListener navigationListener = new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(final int position, final long itemId) {
                // Position 0 is the upcoming title; any other position, here only 1, means past.
                showPast = position != 0;
                // The adapter only holds a list reference, so it has to get the list for the new
                // selection before the view is told to redraw, and the empty text follows it.
                adapter.setAppointments(currentAppointments());
                adapter.notifyDataSetInvalidated();
                updateEmptyView();
                return true;
            }
        };

        final ActionBar actionBar = getActivityActionBar();
        actionBar.setListNavigationCallbacks(spinnerAdapter, navigationListener);
    }

    /**
     * Returns the current type of appointment depending on what the user has selected.
     */
    private List<Appointment> currentAppointments() {
        if (showPast) {
            return Appointment.getPastAppointments();
        } else {
            return Appointment.getUpcomingAppointments();
        }
    }

    private void updateEmptyView() {
        // Reads the list for the current selection rather than the adapter's own reference.
        boolean empty = currentAppointments().size() == 0;
        if (empty) {
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the text's space in the layout.
            emptyTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called after a save or delete; it needs the views from initViews because updateEmptyView
     * touches emptyTextView.
     */
    void refresh() {
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    private void initViews(View root) {
        listView = (ListView) root.findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Show edit dialog for existing appointement;
                Appointment appointment = currentAppointments().get(position);
                // The row position indexes the list for the current selection, which is the list
                // the adapter draws, and this fragment is passed as the listener so a confirmed
                // edit comes back through onAppointmentSaved.
                AppointmentEditDialogFragment.newInstance(AppointmentListFragment.this, appointment).show(getHostActivity().getFragmentManager(), "editAppointment");
            }
        });
        // Multiple modal choice starts an action mode on a long press and keeps it open while rows
        // are checked.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onActionItemClicked(final ActionMode actionMode, final MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete_row_item:
                        // The checked ids are row positions, since getItemId returns the position.
                        deleteAppointments(listView.getCheckedItemIds());
                        actionMode.finish();
                        return true;
                }

                return false;
            }

            @Override
            public boolean onCreateActionMode(final ActionMode actionMode, final Menu menu) {
                MenuInflater inflater = actionMode.getMenuInflater();
                inflater.inflate(R.menu.menu_delete_row, menu);
                return true;
            }

            @Override
            public void onDestroyActionMode(final ActionMode actionMode) {

            }

            @Override
            public boolean onPrepareActionMode(final ActionMode actionMode, final Menu menu) {
                // Returning false reports that the menu was not changed.
                return false;
            }

            @Override
            public void onItemCheckedStateChanged(final ActionMode mode, final int position, final long id, final boolean checked) {
                // Update action mode title to reflect how many items they selected
                mode.setTitle(String.valueOf(listView.getCheckedItemCount()));
            }
        });
        emptyTextView = (TextView) root.findViewById(R.id.no_appointments_text_view);
    }

    private class AppointmentListAdapter extends BaseAdapter {
        private final transient Context context;
        /**
         * Starts as a copy of the upcoming list made in onCreate; setAppointments and
         * saveAppointments later put in the list returned by currentAppointments.
         */
        private List<Appointment> appointments;

        AppointmentListAdapter(Context context, List<Appointment> appointments) {
            this.context = context;
            this.appointments = appointments;
        }

        public void setAppointments(final List<Appointment> appointments) {
            this.appointments = appointments;
        }

        @Override
        public int getCount() {
            return appointments.size();
        }

        @Override
        public Object getItem(int position) {
            return appointments.get(position);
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View appointmentView = convertView;
            // A recycled row is reused as it is; only a missing row is inflated.
            if (appointmentView == null) {
                appointmentView = LayoutInflater.from(context).inflate(R.layout.list_item_appointment, parent, false);
            }

            TextView dateTextView = ViewCache.findViewCached(appointmentView, R.id.date_text_view);
            TextView typeTextView = ViewCache.findViewCached(appointmentView, R.id.type_text_view);
            Appointment appointment = appointments.get(position);
            dateTextView.setText(dateFormatter.print(new DateTime(appointment.getDate())));
            typeTextView.setText(appointment.getType());

            // StringUtils.isEmpty treats null and empty notes alike, and either clears the notes
            // icon; otherwise the icon is drawn to the right of the date.
            if (StringUtils.isEmpty(appointment.getNotes())) {
                dateTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                dateTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawableById(R.drawable.ic_organizer_notes), null);
            }

            return appointmentView;
        }

        void saveAppointments() {
            NSObject plist = Appointment.toPlistArray();
            // When no plist is produced nothing is written, but the rows are still reloaded below.
            if (plist != null) {
                String plistContents = plist.toXMLPropertyList();
                // The whole list is stored as one XML string under pref_appointments, replacing
                // the earlier value.
                PreferenceStore.getInstance().putString(getHostActivity(), "pref_appointments", plistContents);
            }

            // Refresh appointment list
            appointments = currentAppointments();
            notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showPast is still false here, so the adapter starts with a copy of the upcoming
        // appointments.
        adapter = new AppointmentListAdapter(getHostActivity(), new ArrayList<Appointment>(currentAppointments()));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_appointment_list, container, false);
        // initViews must run before updateEmptyView, which uses the emptyTextView found there.
        initViews(root);
        setupNavigation();
        updateEmptyView();

        return root;
    }

    private void deleteAppointments(long[] ids) {
        // With nothing checked there is nothing to remove or save.
        if (ids.length == 0) {
            return;
        }

        List<Appointment> appointments = currentAppointments();
        // Rows are collected first and removed afterwards because removal shifts positions: with
        // ids 0 and 2 in a list of three, removing item 0 first would move the third item to index
        // 1.
        List<Appointment> toRemove = new ArrayList<Appointment>(ids.length);
        for (long id : ids) {
            // Ids at or past the end of the current list are skipped.
            if (id < appointments.size()) {
                Appointment appointment = appointments.get((int) id);
                if (appointment != null) {
                    toRemove.add(appointment);
                }
            }
        }

        for (Appointment appointment : toRemove) {
            Appointment.removeAppointment(appointment);
        }

        // Stores the shortened list and gives the adapter the list for the current selection;
        // refresh then updates the empty text.
        adapter.saveAppointments();
        refresh();
    }

    @Override
    public void onAppointmentSaved(final Appointment appointment) {
        // Stored and re-sorted as an add is, then the rows and the empty text are redrawn.
        Appointment.addAppointment(appointment);
        adapter.saveAppointments();
        refresh();
    }
}
