/*
 * Opens the row's url in a viewing app, or, for the rateUs type, this app's store listing.
 */
package com.obreno.apps.pregnancy.view.more;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obreno.apps.pregnancy.format.FieldReader;
import org.apache.commons.lang3.StringUtils;

class UrlAction implements Action {

  enum UrlType {
    NONE,
    RATE_US;
  }

  private UrlType type;
  private String url;

  UrlAction(final FieldReader reader) {
    type = parseType(reader.getText("urlType"));
    url = reader.getText("url");
  }

  @Override
  public void perform(final Context context) {
    switch (type) {
    case RATE_US:
      openStore(context);
      break;
    case NONE:
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
      break;
    }
  }

  private UrlType parseType(final String data) {
    // Missing, empty and unknown urlType values all give NONE; this check also keeps null out of
    // the switch.
    if (StringUtils.isEmpty(data)) {
      return UrlType.NONE;
    }

    switch (data) {
    case "rateUs":
      return UrlType.RATE_US;
    }
    return UrlType.NONE;
  }

  private Intent buildStoreIntent(final Context context, final String urlPattern) {
    // The package name goes in the id query, so the listing shown is this app's.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", urlPattern, context.getPackageName())));
    // The store opens in its own task, and the no-history flag keeps it off the back stack once
    // left.
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

    return intent;
  }

  private void openStore(final Context context) {
    try {
      context.startActivity(buildStoreIntent(context, "market://details"));
    } catch (ActivityNotFoundException anfe) {
      context.startActivity(buildStoreIntent(context, "https://play.google.com/store/apps/details"));
    }
  }
}
