/*
 * Opens the system chooser with an email intent. It sends either feedback addressed to the support
 * email of the configured region, or a tell-a-friend message whose body comes from a raw text
 * resource. The kind is fixed at construction from the row's emailType field.
 */
package com.obreno.apps.pregnancy.view.more;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obreno.apps.pregnancy.d.AppConfig;
import com.obreno.apps.pregnancy.d.ConfigFactory;
import com.obreno.apps.pregnancy.format.FieldReader;
import com.parkwayhealth.Maternity.R;

import java.io.IOException;
import java.io.InputStream;
import org.apache.commons.io.IOUtils;

class EmailAction implements Action {

  enum EmailType {
    FEEDBACK,
    TELL_FRIEND;
  }

  private EmailType type;

  EmailAction(final FieldReader reader) {
    type = parseType(reader.getText("emailType"));
  }

  @Override
  public void perform(final Context context) {
    switch (type) {
      case FEEDBACK:
        sendFeedback(context);
        break;
      case TELL_FRIEND:
        sendTellFriend(context);
        break;
    }
  }

  private String readTellFriendBody(final Context context) {
    InputStream input = context.getResources().openRawResource(R.raw.tell_friend_email);
    try {
      // Reads the whole resource as text in the default charset; on an IO error it logs and
      // returns null, which then becomes the body extra.
      return IOUtils.toString(input);
    } catch (IOException ex) {
      Log.e("View", "Unable to parse tell friend file", ex);
    }

    return null;
  }

  private void sendFeedback(final Context context) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    // The message/rfc822 type limits the chooser to apps that handle email messages.
    intent.setType("message/rfc822");

    AppConfig config = ConfigFactory.getConfig().getConfig();
    String title = context.getString(R.string.more_feedback_email_subject);
    // The recipient extra is an array of addresses, here holding just the region's support email.
    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{config.getSupportRegion().getEmail()});
    intent.putExtra(Intent.EXTRA_SUBJECT, title);

    // The subject doubles as the chooser title.
    context.startActivity(Intent.createChooser(intent, title));
  }

  private void sendTellFriend(final Context context) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("message/rfc822");

    String title = context.getString(R.string.more_tell_friend_email_subject);
    intent.putExtra(Intent.EXTRA_SUBJECT, title);
    intent.putExtra(Intent.EXTRA_TEXT, readTellFriendBody(context));

    context.startActivity(Intent.createChooser(intent, title));
  }

  private EmailType parseType(final String text) {
    switch (text) {
      case "tellFriend":
        return EmailType.TELL_FRIEND;
      case "feedback":
        return EmailType.FEEDBACK;
    }
    return null;
  }
}
