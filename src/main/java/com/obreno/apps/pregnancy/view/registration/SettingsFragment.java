/*
 * Builds the settings screen: three editable profile attributes, followed by a weight-unit switch
 * row and an app version row. The profile singleton is loaded from preferences when the fragment
 * is created. Tapping an attribute row opens its editor with this fragment as listener, and
 * onComplete saves the profile and redraws the list. The switch stores the unit in
 * "pref_weight_unit_metric", after asking whether existing weight records should be converted as
 * well. Positions past the attribute list belong to the two extra rows, which SettingsAdapter
 * builds from their own layouts and data.
 */
package com.obreno.apps.pregnancy.view.registration;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.obreno.apps.pregnancy.d.ConfigFactory;
import com.obreno.apps.pregnancy.model.UserProfile;
import com.obreno.apps.pregnancy.model.WeightEntry;
import com.obreno.apps.pregnancy.service.PreferenceStore;
import com.obreno.apps.pregnancy.service.PreferenceWriter;
import com.obreno.apps.pregnancy.view.BaseFragment;
import com.obreno.apps.pregnancy.view.ViewCache;
import com.parkwayhealth.Maternity.R;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class SettingsFragment extends BaseFragment implements FieldEditFragment.ResultListener {
    private UserProfile profile;
    private SettingsAdapter adapter;
    /**
     * Holds only the attribute rows. The adapter adds two rows after them, so list positions
     * beyond its size have no entry here.
     */
    private List<RegistrationAttribute> items;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    private void setupList(View view) {
        ListView listView = view.findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // With the three attributes, positions 3 and 4 are the switch and version rows,
                // and they open no editor.
                if (position >= items.size()) {
                    return; // This just isn't clickable
                }
                RegistrationAttribute type = items.get(position);
                switch (type) {
                    case DUE_DATE: {
                        DatePickerFragment.newInstance(SettingsFragment.this, type, profile)
                                .show(getHostActivity().getFragmentManager(), "editDueDate");
                        break;
                    }
                    case BABY_NAME: {
                        TextEditFragment.newInstance(SettingsFragment.this, type, profile)
                                .show(getHostActivity().getFragmentManager(), "editText");
                        break;
                    }
                    case BABY_GENDER: {
                        GenderEditFragment.newInstance(SettingsFragment.this, type, profile)
                                .show(getHostActivity().getFragmentManager(), "editGender");
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Requests the options menu so that onCreateOptionsMenu runs and empties it.
        setHasOptionsMenu(true);

        // Resets the action bar from whatever the previous screen set: tabs removed, standard
        // navigation, plain title and no custom view.
        ActionBar bar = getActivityActionBar();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        bar.removeAllTabs();
        bar.setDisplayShowCustomEnabled(false);
        bar.setDisplayShowTitleEnabled(true);
        bar.setCustomView(null);
        setupList(view);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        profile = UserProfile.getInstance();
        // The profile is reloaded from preferences each time the fragment is created, so the rows
        // show stored values.
        profile.loadPreferences(getHostActivity());

        items = Arrays.asList(
                RegistrationAttribute.DUE_DATE,
                RegistrationAttribute.BABY_NAME, RegistrationAttribute.BABY_GENDER);
        adapter = new SettingsAdapter(getHostActivity(), items, profile);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    @Override
    public void onComplete() {
        // Each finished edit is saved at once; this screen has no separate save step.
        new PreferenceWriter().saveProfile(profile, getHostActivity());
        adapter.notifyDataSetChanged();
    }

    class SettingsAdapter extends BaseAdapter implements Serializable {
        private final transient Context context;
        private List<RegistrationAttribute> items;
        private UserProfile profile;

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public int getItemViewType(int position) {
            // The switch row has its own layout; the attribute and version rows share the other.
            return position == items.size() ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Below items.size() a position is an attribute, at items.size() it is the switch, and
            // one past that it is the version. With three items that gives 0–2, 3 and 4.
            boolean displaySwitch = position == items.size();
            boolean displayVersion = position == items.size() + 1;

            // A switch row is set up only when its view is inflated. A recycled switch view
            // already has its title, state and listener, because getItemViewType keeps it from
            // being reused for any other row.
            if (convertView == null) {
                if (displaySwitch) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.list_item_switch,
                            parent, false);
                    TextView title = ViewCache.findViewCached(convertView, R.id.title_text_view);
                    title.setText(R.string.settings_weight_units_title);
                    final Switch unitSwitch = ViewCache.findViewCached(convertView, R.id.switch_view);
                    final PreferenceStore preferenceStore = PreferenceStore.getInstance();
                    boolean isMetricDefault = ConfigFactory.getConfig().getConfig().isInternational();
                    // When no unit has been stored yet, the config's metric default decides the
                    // initial switch state. It is set before the listener, so that only a user's
                    // toggle asks.
                    unitSwitch.setChecked(preferenceStore.getBoolean(getHostActivity(), "pref_weight_unit_metric", isMetricDefault));

                    unitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                            // The switch set back to the stored unit, as a cancelled dialog does,
                            // asks nothing.
                            if (isChecked == preferenceStore.getBoolean(getHostActivity(), "pref_weight_unit_metric", isMetricDefault)) {
                                return;
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
                            String[] items = {getString(R.string.tools_weight_tracker_alert_message_convert_and_toggle),
                            getString(R.string.tools_weight_tracker_alert_message_toggle)};
                            builder.setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the first option, convert, touches the stored records.
                                    // Both options then save the new unit.
                                    if (which == 0) {
                                        // The stored records are converted and stored back, as the
                                        // weight tracker stores them.
                                        WeightEntry.loadEntries(preferenceStore.getString(getHostActivity(), "pref_weight_records", null));
                                        // isChecked is the value saved as the metric flag, so
                                        // turning the switch on converts the records to the metric
                                        // system.
                                        WeightEntry.convertAllUnits(isChecked); // Convert all existing entries to the given system
                                        // With no records nothing is written back, so the stored
                                        // records string is left as it was.
                                        if (!WeightEntry.getEntries().isEmpty()) {
                                            preferenceStore.putString(getHostActivity(), "pref_weight_records", WeightEntry.toPlistArray().toXMLPropertyList());
                                        }
                                    }
                                    preferenceStore.putBoolean(getHostActivity(), "pref_weight_unit_metric", isChecked); // Save toggle state
                                }
                            });
                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Backing out keeps the stored unit, so the switch shows it again.
                                    buttonView.setChecked(!isChecked);
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    });

                } else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.list_item_registration,
                            parent, false);
                }
            }

            if (!displaySwitch) {
                if (displayVersion) {
                    TextView title = ViewCache.findViewCached(convertView, R.id.title_text_view);
                    TextView version = ViewCache.findViewCached(convertView, R.id.desc_text_view);
                    title.setText(R.string.settings_index_version_title);
                    try {
                        // Shown as the version name followed by the code in brackets, for example
                        // "2.1 (45)".
                        String versionNum = getHostActivity().getPackageManager().getPackageInfo(getHostActivity().getPackageName(), 0).versionName;
                        int versionCode = getHostActivity().getPackageManager().getPackageInfo(getHostActivity().getPackageName(), 0).versionCode;
                        version.setText(versionNum + " (" + versionCode + ")");
                    } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                        Log.e("ERROR", "Failed to get version code");
                        // A failed lookup shows "N/A" in the row instead of breaking the list.
                        version.setText("N/A");
                    }
                } else {

                    // Reached only for positions below items.size(), so this get is in range.
                    RegistrationAttribute attribute = items.get(position);

                    TextView title = ViewCache.findViewCached(convertView, R.id.title_text_view);
                    TextView desc = ViewCache.findViewCached(convertView, R.id.desc_text_view);

                    Integer key = attribute.getTitleResId();
                    title.setText(getString(key));

                    String value = profile.getDisplayValue(attribute);
                    if (value == null) {
                        // An unset value falls back to the placeholder text. If the attribute has
                        // no placeholder, the description is left untouched.
                        key = attribute.getPlaceholderResId();
                        if (desc != null && key != null) {
                            desc.setText(getString(key));
                        }
                    } else if (desc != null) {
                        desc.setText(value);
                    }
                }
            }
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return items.size() + 2; // weight unit switch row and version row
        }

        private SettingsAdapter(Context context,
                              List<RegistrationAttribute> items,
                              UserProfile profile) {
            this.context = context;
            this.items = items;
            this.profile = profile;
        }
    }
}
