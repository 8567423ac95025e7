/*
 * Shared helpers for the app's dialog fragments: converting density-independent pixels to pixels,
 * reaching the host activity, getting the app configuration object, and reading the free/paid
 * upgrade status.
 */
package com.obreno.apps.pregnancy.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.util.TypedValue;

import com.obreno.apps.pregnancy.UpgradeManager;
import com.obreno.apps.pregnancy.d.AppComponents;
import com.obreno.apps.pregnancy.d.ConfigFactory;

public class BaseDialogFragment extends DialogFragment {

  protected int dpToPx(float dp) {
    // The scaled value is truncated, not rounded; at density 1.5, 7dp scales to 10.5 and returns
    // 10.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        dp, getResources().getDisplayMetrics());
  }

  protected Activity getHostActivity() {
    return getActivity();
  }

  protected AppComponents getAnalytics() {
    return ConfigFactory.getConfig();
  }

  protected boolean isFreeVersion() {
    UpgradeManager upgradeManager = UpgradeManager.getInstance();
    UpgradeManager.UpgradeStatus status = upgradeManager.getCurrentUpgradeStatus(getHostActivity());
    return status == UpgradeManager.UpgradeStatus.FREE;
  }

}
