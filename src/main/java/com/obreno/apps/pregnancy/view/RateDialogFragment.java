/*
 * Dialog fragment asking the user to rate the app, with three buttons. Rating records the RATED
 * status with UpgradeManager and opens the app's store page. Declining records DECLINED, and
 * postponing only dismisses. Each choice, and each appearance, is reported as a named event under
 * "rate_us".
 */
package com.obreno.apps.pregnancy.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obreno.apps.pregnancy.UpgradeManager;
import com.parkwayhealth.Maternity.R;

public class RateDialogFragment extends BaseDialogFragment {

  private Intent buildMarketIntent(String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getHostActivity().getPackageName())));
    int FLAG_ACTIVITY_NEW_DOCUMENT;
    // Older platforms lack FLAG_ACTIVITY_NEW_DOCUMENT and get the deprecated flag in its place.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      FLAG_ACTIVITY_NEW_DOCUMENT = Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
    } else {
      //noinspection deprecation
      FLAG_ACTIVITY_NEW_DOCUMENT = Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
    }
    // The store opens in a separate task that is not kept in the back history.
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
        FLAG_ACTIVITY_NEW_DOCUMENT);
    return intent;
  }

  public RateDialogFragment() { }

  public static RateDialogFragment newInstance() {
    RateDialogFragment dialog = new RateDialogFragment();
    return dialog;
  }

  private void openStore() {
    try {
      // The market: scheme needs a store app to handle it; when none exists, startActivity throws
      // and the web page is opened instead.
      startActivity(buildMarketIntent("market://details"));
    } catch (ActivityNotFoundException anfe) {
      startActivity(buildMarketIntent("https://play.google.com/store/apps/details"));
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Set here rather than in onCreateDialog because getDialog() returns the dialog only after it
    // has been created.
    getDialog().getWindow().getAttributes().windowAnimations = R.style.SlideInDialogAnimation;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Activity activity = getHostActivity();
    View dialogLayout = activity.getLayoutInflater().inflate(R.layout.dialog_rate, null);
    bindButtons(dialogLayout);

    // Tracked each time the dialog is built.
    getAnalytics().getEventTracker().trackNamedEvent("Appear", "rate_us");

    return new AlertDialog.Builder(activity)
        .setView(dialogLayout)
        .create();

  }

  private void bindButtons(View dialogLayout) {
    Button rateButton = (Button) dialogLayout.findViewById(R.id.rate_us_button);
    rateButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The status is recorded before the store is opened.
        UpgradeManager.getInstance().setRateStatus(getHostActivity(), UpgradeManager.RateStatus.RATED);
        openStore();
        getAnalytics().getEventTracker().trackNamedEvent("Rate", "rate_us");
        RateDialogFragment.this.dismiss();
      }
    });

    Button noButton = (Button) dialogLayout.findViewById(R.id.no_button);
    noButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        UpgradeManager.getInstance().setRateStatus(getHostActivity(), UpgradeManager.RateStatus.DECLINED);
        getAnalytics().getEventTracker().trackNamedEvent("Decline", "rate_us");
        RateDialogFragment.this.dismiss();
      }
    });

    Button laterButton = (Button) dialogLayout.findViewById(R.id.later_button);
    laterButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Leaves the stored rate status unchanged, unlike the other two buttons.
        getAnalytics().getEventTracker().trackNamedEvent("Later", "rate_us");
        RateDialogFragment.this.dismiss();
      }
    });
  }
}
