/*
 * Stores user settings in a private preference file named "user_preferences" and also reads values
 * from the app's default shared preferences. Each getter checks the private file first and falls
 * back to the default preferences only when the key is missing there. Every put writes to the
 * private file alone, so a written value shadows any default-preference entry with the same key.
 * Dates are kept as formatted strings. getInstance creates one shared instance lazily.
 */
package com.obreno.apps.pregnancy.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.obreno.apps.pregnancy.format.PregnancyCalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class PreferenceStore {

  /**
   * Created on first use by getInstance; the class holds no other state, so every call reads the
   * preference files afresh.
   */
  private static PreferenceStore instance;

  public static PreferenceStore getInstance() {
    if (instance == null) {
      instance = new PreferenceStore();
    }
    return instance;
  }

  public String getString(Context context, String key, String defaultValue) {
    SharedPreferences prefs = getPreferences(context);
    SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);

    // Presence in the private file decides the source; the default preferences are consulted only
    // when the key was never written there.
    if (prefs.contains(key)) {
      return prefs.getString(key, defaultValue);
    }
    return defaultPrefs.getString(key, defaultValue);
  }

  public String getString(Context context, String key) {
    return getString(context, key, null);
  }

  public void remove(Context context, String key) {
    // Removes the key from both the app and the default preferences.
    SharedPreferences prefs = getPreferences(context);
    SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);

    // Both stores are cleared so that a later get cannot fall back to a default-preference copy of
    // the key. apply() writes to disk asynchronously but updates the in-memory values at once.
    prefs.edit().remove(key).apply();
    defaultPrefs.edit().remove(key).apply();
  }

  public void putString(Context context, String key, String value) {
    getPreferences(context).edit().putString(key, value).apply();
  }

  public boolean getBoolean(Context context, String key, boolean defaultValue) {
    SharedPreferences prefs = getPreferences(context);
    SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);

    if (prefs.contains(key)) {
      return prefs.getBoolean(key, defaultValue);
    }
    return defaultPrefs.getBoolean(key, defaultValue);
  }

  public boolean getBoolean(Context context, String key) {
    return getBoolean(context, key, false);
  }

  public void putBoolean(Context context, String key, boolean value) {
    getPreferences(context).edit().putBoolean(key, value).apply();
  }

  public void putInt(Context context, String key, int value) { getPreferences(context).edit().putInt(key, value).apply(); }

  public int getInt(Context context, String key, int defaultValue) {
    SharedPreferences prefs = getPreferences(context);
    SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);

    if (prefs.contains(key)) {
      return prefs.getInt(key, defaultValue);
    }
    return defaultPrefs.getInt(key, defaultValue);
  }

  public void putDate(Context context, String key, Date value) {
    // Stored as text in the yyyy.MM.dd pattern, so the time of day is dropped.
    String formattedDate = createDateFormat().format(value);
    getPreferences(context).edit().putString(key, formattedDate).apply();
  }

  public Date getDate(Context context, String key, Date defaultValue) {
    SharedPreferences prefs = getPreferences(context);
    SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    String dateString;

    // Returns null when the key is absent from both stores or its text fails to parse; a parse
    // failure is logged, not thrown.
    if (prefs.contains(key)) {
      dateString = prefs.getString(key, null);
    } else {
      dateString = defaultPrefs.getString(key, null);
    }
    Date date = null;
    if (dateString != null) {
      try {
        date = PregnancyCalendar.dateFormat.parse(dateString);
      } catch (ParseException e) {
        Log.e("ERROR", "Error parsing date: " + dateString);
      }
    }
    return date;
  }

  public boolean contains(Context context, String key) {
    SharedPreferences prefs = getPreferences(context);
    SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    // True if either store holds the key, matching the lookup order the getters use.
    return prefs.contains(key) || defaultPrefs.contains(key);
  }

  private SharedPreferences getPreferences(Context context) {
    return context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
  }

  private static SimpleDateFormat createDateFormat() {
    return new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
  }

}
