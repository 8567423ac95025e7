/*
 * Builds one action row from a property-list dictionary. It reads the title, resolved at once to
 * localized text, the optional icon and event names, and an Action chosen by the type field. segue
 * rows get a SegueAction carrying the resolved title, email rows an EmailAction and url rows a
 * UrlAction, each reading its own fields from the same FieldReader.
 */
package com.obreno.apps.pregnancy.view.more;

import android.content.Context;
import android.content.res.Resources;

import com.obreno.apps.pregnancy.format.FieldReader;
import com.dd.plist.NSDictionary;

final class MoreItem {

  enum ItemType {
    VIEW,
    URL,
    EMAIL;
  }
  private Action action;
  private String title;
  private String iconName;
  private String eventName;

  MoreItem(final Context context, final NSDictionary node) {
    FieldReader reader = new FieldReader(node);

    //the title holds the name of a string resource
    this.title = resolveString(context, toResourceName(reader.getText("title")));
    this.iconName = reader.getText("icon");
    this.eventName = reader.getText("event");
    ItemType type = parseType(reader.getText("type"));

    switch (type) {
      case VIEW:
        action = new SegueAction(title, reader);
        break;
      case EMAIL:
        action = new EmailAction(reader);
        break;
      case URL:
        action = new UrlAction(reader);
        break;
    }
  }

  Action getAction() {
    return action;
  }

  String getEvent() {
    return eventName;
  }

  String getIcon() {
    return iconName;
  }

  public String getTitle() {
    return title;
  }

  private ItemType parseType(final String text) {
    switch (text) {
      case "segue":
        return ItemType.VIEW;
      case "url":
        return ItemType.URL;
      case "email":
        return ItemType.EMAIL;
    }

    //unknown type
    return null;
  }

  private String toResourceName(String text) {
    return text.trim().replace("-", "_").replace(".", "_");
  }

  private String resolveString(final Context context, final String key) {
    // getIdentifier yields 0 when no string has this name; getString then throws, and the catch
    // rethrows as NotFoundException naming the key, so a bad title fails the item's construction.
    int resourceId = context.getResources().getIdentifier(key, "string", context.getPackageName());
    try {
      return context.getString(resourceId);
    } catch (Exception ex) {
      throw new Resources.NotFoundException("Failed to find string for key: " + key);
    }
  }
}
