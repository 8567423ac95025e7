/*
 * Opens the web view screen on a raw resource picked by the segue field, titled with the row's
 * resolved title.
 */
package com.obreno.apps.pregnancy.view.more;

import android.content.Context;
import android.content.Intent;

import com.obreno.apps.pregnancy.format.FieldReader;
import com.obreno.apps.pregnancy.view.WebViewActivity;
import com.parkwayhealth.Maternity.R;

class SegueAction implements Action {

  private String title;
  private int resourceId;

  SegueAction(final String title, final FieldReader reader) {
    this.title = title;
    resourceId = parseResource(reader.getText("segue"));
  }

  @Override
  public void perform(final Context context) {
    Intent intent = new Intent(context, WebViewActivity.class);
    intent.putExtra("title", title);
    intent.putExtra("resource", resourceId);
    // Base address for the loaded page, so its relative references resolve against the app's
    // drawable resources.
    intent.putExtra("baseURL", "file:///android_res/drawable/");
    context.startActivity(intent);
  }

  private int parseResource(final String text) {
    switch (text) {
    case "about":
      return R.raw.about_target;
    case "disclaimer":
      return R.raw.disclaimer;
    }
    // Names other than about and disclaimer give 0.
    return 0;
  }

}
