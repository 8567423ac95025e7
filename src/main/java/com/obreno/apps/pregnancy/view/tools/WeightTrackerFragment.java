/*
 * Shows a weight history: a summary of the first and latest weight and the change between them, a
 * list of entries with date, week, weight and change, and an add button. Entries live in
 * WeightEntry's static store. onCreate loads that store from a plist XML string in preferences,
 * and each add, edit or delete changes it, writes it back through saveRecords, and refreshes the
 * summary and the adapter. Adding and editing go through WeightEditDialog with this fragment as
 * its listener: the dialog calls getWeight to seed a new entry and onWeightSaved on OK. A menu
 * item emails the whole list as text.
 */
package com.obreno.apps.pregnancy.view.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.obreno.apps.pregnancy.model.UserProfile;
import com.obreno.apps.pregnancy.model.WeightEntry;
import com.obreno.apps.pregnancy.service.PreferenceStore;
import com.obreno.apps.pregnancy.view.BaseFragment;
import com.obreno.apps.pregnancy.view.ViewCache;
import com.parkwayhealth.Maternity.R;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class WeightTrackerFragment extends BaseFragment implements WeightEditDialog.WeightEditListener {
    /**
     * Shows up to one fraction digit and drops trailing zeros, so 62.0 shows "62" and 62.34 shows
     * "62.3".
     */
    private static final DecimalFormat weightFormat = new DecimalFormat();
    /**
     * Like weightFormat, plus a "+" before non-negative values: 1.5 gives "+1.5" and 0 gives "+0",
     * while negatives keep their minus sign.
     */
    private static final DecimalFormat signedWeightFormat = new DecimalFormat();

    static {
        weightFormat.setMaximumFractionDigits(1);
        signedWeightFormat.setMaximumFractionDigits(1);
        signedWeightFormat.setPositivePrefix("+");
    }

    private static DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
    private transient TextView startingWeightText;
    private transient TextView currentWeightText;
    private transient TextView changeText;
    private transient Button addWeightButton;
    private WeightRecordAdapter adapter;

    /**
     * Row ids are list positions and are declared stable, which lets the ListView report checked
     * ids in modal delete mode. deleteRecords and the row click listener turn those ids back into
     * indexes in the entry list.
     */
    private class WeightRecordAdapter extends BaseAdapter implements
            Serializable {
        private final transient Context context;
        private List<WeightEntry> records;

        private WeightRecordAdapter(Context context, List<WeightEntry> records) {
            this.context = context;
            this.records = records;
        }

        /**
         * Swaps in the list and notifies the ListView so every row is redrawn from it.
         */
        void setRecords(List<WeightEntry> records) {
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
            // The id is the entry's index in the list. After a delete, the ids of later rows
            // shift, and setRecords reloads them.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.list_item_weight_record,
                        parent, false);
            }

            WeightEntry record = records.get(position);

            TextView dateText = ViewCache.findViewCached(
                    convertView, R.id.date_text_view);
            String dateString = dateFormat.format(record.getDate());
            dateText.setText(dateString);

            TextView weekText = ViewCache.findViewCached(
                    convertView, R.id.week_text_view);
            Integer weekNumber = record.getWeekNumber();
            // Shows "--" when the entry has no week number; otherwise the number fills the
            // common_W format string.
            String weekLabel = weekNumber != null ? String.format(
                    getString(R.string.common_W), weekNumber) : "--";
            weekText.setText(weekLabel);

            TextView weightText = ViewCache.findViewCached(
                    convertView, R.id.weight_text_view);
            setWeightText(weightText, record.getWeight());

            TextView changeText = ViewCache.findViewCached(
                    convertView, R.id.change_text_view);
            // Uses the same signed format as the summary, with "--" when the entry has no change
            // value.
            setChangeText(changeText, record.getChangeFromPrevious());

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    @SuppressLint("InflateParams")
    private View createHeaderView() {
        Activity activity = getHostActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        return inflater.inflate(R.layout.list_item_weight_header, null);
    }

    public static WeightTrackerFragment newInstance() {
        return new WeightTrackerFragment();
    }

    /**
     * Writes the plist XML under pref_weight_records when count() is positive; otherwise removes the
     * key, so loadRecords then reads null.
     */
    private void saveRecords() {
        NSArray plist = WeightEntry.toPlistArray();
        PreferenceStore prefStore = PreferenceStore.getInstance();
        if (plist.count() > 0) {
            String data = plist.toXMLPropertyList();
            prefStore.putString(getHostActivity(),
                    "pref_weight_records", data);
        } else {
            prefStore.remove(getHostActivity(),
                    "pref_weight_records");
        }
    }

    private void updateAddButton() {
        // if no records exist, show the "Add Starting Weight" button
        if (WeightEntry.getOldestWeight() == null) {
            addWeightButton.setText(R.string.tools_weight_tracker_add_starting_weight_button);
        } else {
            addWeightButton.setText(R.string.tools_weight_tracker_add_button);
        }
    }

    /**
     * The oldest and newest weights show "0" when WeightEntry has none, and the change shows "--"
     * when it reports none. The add button's label is refreshed at the same time.
     */
    private void refreshSummary() {
        setWeightText(startingWeightText, WeightEntry.getOldestWeight());
        setWeightText(currentWeightText, WeightEntry.getNewestWeight());
        setChangeText(changeText, WeightEntry.getWeightChange());
        updateAddButton();
    }

    protected void loadRecords() {
        PreferenceStore prefStore = PreferenceStore.getInstance();
        String record = prefStore.getString(getHostActivity(), "pref_weight_records", null);
        // When nothing is stored, the null default is passed on to loadEntries as it is.
        WeightEntry.loadEntries(record);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        loadRecords();
        // The adapter starts with the store's current list. Later changes rebind it through
        // setRecords with a fresh getEntries result.
        adapter = new WeightRecordAdapter(getHostActivity(), WeightEntry.getEntries());
    }

    private void bindViews(View view) {
        startingWeightText = (TextView) view
                .findViewById(R.id.starting_weight_text_view);
        currentWeightText = (TextView) view
                .findViewById(R.id.current_weight_text_view);
        changeText = (TextView) view.findViewById(R.id.change_text_view);
        addWeightButton = (Button) view.findViewById(R.id.add_weight_button);
        addWeightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // In the free version, the registration dialog opens instead of the editor.
                if (isFreeVersion()) {
                    showRegistrationDialog();
                    return;
                }

                int dialogTitle;
                if (WeightEntry.getOldestWeight() == null) {
                    dialogTitle = R.string.tools_edit_weight_add_starting_weight_nav_title;
                } else {
                    dialogTitle = R.string.tools_edit_weight_add_weight_nav_title;
                }

                // A null entry makes the dialog create a new one and start its ruler from
                // getWeight.
                WeightEditDialog.newInstance(WeightTrackerFragment.this, null, dialogTitle).show(
                        getHostActivity().getFragmentManager(), "addWeight");
            }
        });

        final ListView listView = (ListView) view.findViewById(R.id.list_view);
        // The header is added as not selectable, so it cannot be clicked or checked, and adapter
        // positions do not count it.
        listView.addHeaderView(createHeaderView(), null, false);

        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position,
                                                  long id, boolean checked) {
                int checkedCount = listView.getCheckedItemCount();
                mode.setTitle(String.valueOf(checkedCount));
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.menu_delete_row, menu);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete_row_item:
                        long[] checkedItemIds = listView.getCheckedItemIds();
                        deleteRecords(checkedItemIds);
                        mode.finish();
                        return true;
                    default:
                        return false;
                }
            }
        });

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // don't launch edit dialog if the row is empty
                List<WeightEntry> records = WeightEntry.getEntries();
                // id is used rather than position. With the header in place, position 1 is entry
                // index 0, while id is the adapter's own index, 0. The bounds check keeps an
                // out-of-range id from reaching get.
                if (records == null || records.size() <= 0
                        || records.size() <= id) {
                    return;
                }

                WeightEntry record = records.get((int) id);
                // The live entry object is passed, so onWeightSaved finds it in the list and only
                // re-sorts it.
                WeightEditDialog.newInstance(WeightTrackerFragment.this, record, R.string.common_edit).show(
                        getHostActivity().getFragmentManager(), "editWeight");
            }
        });

        TextView startingWeightTitleText = (TextView) view
                .findViewById(R.id.starting_weight_title_text_view);
        TextView currentWeightTitleText = (TextView) view
                .findViewById(R.id.current_weight_title_text_view);
        applyTypeface(startingWeightTitleText);
        applyTypeface(currentWeightTitleText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weight_tracker,
                container, false);
        bindViews(view);
        refreshSummary();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes existing items before this screen's menu is inflated, so entries are not
        // doubled.
        menu.clear();
        inflater.inflate(R.menu.menu_weight_tracker, menu);
        setupMenu(menu);

        MenuItem emailItem = menu.findItem(R.id.email);
        emailItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                final Intent emailIntent = new Intent(
                        android.content.Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that handle email.
                emailIntent.setType("message/rfc822");
                String emailSubject = getString(R.string.tools_weight_tracker_email_subject);

                UserProfile userProfile = UserProfile.getInstance();
                userProfile.loadPreferences(getHostActivity());
                String email = userProfile.getEmail();
                // The recipient is filled in only when the saved profile has an email address.
                if (email != null) {
                    emailIntent.putExtra(Intent.EXTRA_EMAIL,
                            new String[]{email});
                }
                emailIntent
                        .putExtra(android.content.Intent.EXTRA_SUBJECT,
                                emailSubject);

                String emailBody = buildEmailBody();
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        emailBody);
                startActivity(Intent
                        .createChooser(emailIntent,
                                emailSubject));
                // Returning false leaves the click unconsumed.
                return false;
            }
        });
    }

    /**
     * Builds one line per entry: "- " followed by the item format filled with date, weight, unit,
     * change and the unit again. The unit follows the same preference and default as the edit
     * dialog. A null change shows as "--", and lines end with the platform line separator.
     */
    private String buildEmailBody() {
        String weightUnitLabel = getString(PreferenceStore.getInstance().getBoolean(getHostActivity(),
                "pref_weight_unit_metric", getAppComponent().getConfig().isInternational())
                ? R.string.common_units_kg
                : R.string.common_units_LBS);
        StringBuilder bodyBuilder = new StringBuilder();
        for (WeightEntry record : WeightEntry.getEntries()) {
            String itemFormat = getString(R.string.tools_weight_tracker_email_item_format);
            String date = dateFormat.format(record.getDate());
            String newWeight = weightFormat.format(record.getWeight());
            Double delta = record.getChangeFromPrevious();
            String deltaText = delta != null ? signedWeightFormat
                    .format(delta) : "--";
            String item = String.format(itemFormat, date, newWeight,
                    weightUnitLabel, deltaText, weightUnitLabel);
            bodyBuilder.append("- ").append(item)
                    .append(System.getProperty("line.separator"));
        }
        return bodyBuilder.toString();
    }

    protected void deleteRecords(long[] checkedItemIds) {
        // When nothing is checked, the store and the list stay unchanged.
        if (checkedItemIds.length == 0) {
            return;
        }

        List<WeightEntry> entries = WeightEntry.getEntries();
        List<WeightEntry> toDelete = new ArrayList<WeightEntry>();
        // Entries are collected first and removed together. Removing by index one at a time would
        // shift later entries: ids {0, 2} would delete index 0 and then what was index 3.
        for (long id : checkedItemIds) {
            WeightEntry record = entries.get((int) id);
            toDelete.add(record);
        }

        // entries is the store's own list, so removing from it changes the store before
        // saveRecords serializes it.
        entries.removeAll(toDelete);
        saveRecords();
        adapter.setRecords(WeightEntry.getEntries());
        refreshSummary();
    }

    private void setWeightText(TextView weightText, Number weight) {
        if (weight == null) {
            // A missing weight shows as "0".
            weight = 0;
        }

        weightText.setText(weightFormat.format(weight));
    }

    private void setChangeText(TextView changeText, Number change) {
        if (change == null) {
            changeText.setText("--");
        } else {
            changeText.setText(signedWeightFormat.format(change));
        }
    }

    /**
     * Seeds the ruler for a new entry with the newest recorded weight, or with the goal weight
     * when getNewestWeight returns null.
     */
    @Override
    public double getWeight() {
        Double weight = WeightEntry.getNewestWeight();
        if (weight == null) {
            weight = WeightEntry.getGoalWeight();
        }
        return weight;
    }

    @Override
    public void onWeightSaved(WeightEntry record) {
        List<WeightEntry> entries = WeightEntry.getEntries();
        // A new entry is not yet in the list, so it is added. An edited entry is the same object,
        // already updated by the dialog, so it is only re-sorted in case its date changed.
        // contains compares with equals.
        if (!entries.contains(record)) {
            WeightEntry.addEntry(record);
        } else {
            WeightEntry.sortEntries();
        }

        // The store is saved first, and then the summary and the list read the updated store.
        saveRecords();
        refreshSummary();
        adapter.setRecords(WeightEntry.getEntries());
    }
}
