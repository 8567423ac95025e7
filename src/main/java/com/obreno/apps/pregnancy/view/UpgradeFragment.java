/*
 * Shows the upgrade screen. onCreateView inflates the layout, resets the action bar to plain title
 * mode and fills the views from the current UpgradeManager status. A trial shows the days left and
 * a trial title, the free state shows its own description, and the button, labelled with the
 * manager's status label, starts the upgrade through the configured location service.
 */
package com.obreno.apps.pregnancy.view;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obreno.apps.pregnancy.UpgradeManager;
import com.obreno.apps.pregnancy.d.ConfigFactory;
import com.parkwayhealth.Maternity.R;

public class UpgradeFragment extends BaseFragment {

    public UpgradeFragment() {
    }

    public static UpgradeFragment newInstance() {
        return new UpgradeFragment();
    }

    private void bindUpgradeViews(View root) {
        UpgradeManager upgradeManager = UpgradeManager.getInstance();
        // The status picks which texts are filled; any status other than TRIAL or FREE leaves the
        // layout's own texts in place.
        UpgradeManager.UpgradeStatus upgradeStatus = upgradeManager.getCurrentUpgradeStatus(getHostActivity());
        String upgradeStatusLabel = upgradeManager.getStatusLabel();

        TextView descTextView = (TextView) root.findViewById(R.id.desc_text_view);
        if (upgradeStatus == UpgradeManager.UpgradeStatus.TRIAL) {
            TextView trialStatusTextView = (TextView) root.findViewById(R.id.trial_status_text_view);
            // The format string receives the number of trial days left from UpgradeManager.
            trialStatusTextView.setText(String.format(getString(
                    R.string.upgrade_trial_days_left), upgradeManager.getDaysRemainingInTrial(getHostActivity())));

            TextView titleTextView = (TextView) root.findViewById(R.id.title_text_view);
            titleTextView.setText(R.string.upgrade_title_trial);
            descTextView.setText(String.format(getString(R.string.upgrade_desc_trial), upgradeStatusLabel));
        } else if (upgradeStatus == UpgradeManager.UpgradeStatus.FREE) {
            descTextView.setText(String.format(getString(R.string.upgrade_desc_free), upgradeStatusLabel));
        }

        Button upgradeButton = (Button) root.findViewById(R.id.upgrade_button);
        // A null label shows "N/A" on the button.
        upgradeButton.setText(upgradeStatusLabel == null ? "N/A" : upgradeStatusLabel);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigFactory.getConfig().getLocationService().startUpgrade();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers this fragment to take part in the options menu.
        setHasOptionsMenu(true);

        View root = inflater.inflate(R.layout.fragment_upgrade, container, false);
        // Tabs and any custom view are removed and the plain title is shown, so the action bar
        // ends up in standard mode whatever state it was in before.
        ActionBar actionBar = getActivityActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.removeAllTabs();
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setCustomView(null);

        bindUpgradeViews(root);
        return root;
    }
}
