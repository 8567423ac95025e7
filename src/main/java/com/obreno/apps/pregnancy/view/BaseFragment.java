/*
 * Shared base for the app's fragments: it reads the baby's name, gender and due date from
 * PreferenceStore, reloads them on every resume and calls the onDueDateChanged, onDataLoaded and
 * updateView hooks that subclasses override. onCreate loads the preferences without notifying and
 * registers a local broadcast receiver for the "upgrade" action, which onDestroy unregisters. Each
 * such broadcast hides the upgrade menu item and redraws the view. The remaining methods are
 * helpers that look up resources by name, decode down-sampled bitmaps, apply the application's
 * typeface and pick plural-specific strings.
 */
package com.obreno.apps.pregnancy.view;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.icu.text.PluralRules;
import com.ibm.icu.util.ULocale;

import com.crashlytics.android.Crashlytics;
import com.obreno.apps.pregnancy.SproutApplication;
import com.obreno.apps.pregnancy.UpgradeManager;
import com.obreno.apps.pregnancy.d.AppComponents;
import com.obreno.apps.pregnancy.d.ConfigFactory;
import com.obreno.apps.pregnancy.format.PregnancyCalendar;
import com.obreno.apps.pregnancy.model.Gender;
import com.obreno.apps.pregnancy.service.PreferenceStore;
import com.obreno.apps.pregnancy.view.registration.RegistrationDialog;
import com.parkwayhealth.Maternity.R;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseFragment extends Fragment implements Serializable {

    /**
     * Static, so one OutOfMemoryError in applyTypeface turns typeface setting off for every
     * instance until the process ends.
     */
    private static boolean typefaceFailed = false;
    protected String babyName;
    protected Date dueDate;
    protected Gender babyGender;
    /**
     * Set by setupMenu. It is transient, as is upgradeReceiver, so neither is part of the
     * serialized state, unlike the three preference fields above.
     */
    protected transient MenuItem upgradeMenuItem;
    private transient BroadcastReceiver upgradeReceiver;

    /**
     * Stores a due date and calls onDueDateChanged only when the value actually changes. Null to
     * null and equal dates do nothing, while a date to null, null to a date, or one date to a
     * different one each fire the hook once, after the field is updated.
     */
    private void setDueDate(Date dueDate) {
        if (dueDate == null && this.dueDate == null) {
            // No updates to the due date
        } else {
            if (dueDate == null) {
                // There's no due date, but there was a due date, so do an update
                this.dueDate = null;
                this.onDueDateChanged();
            } else {
                // There is a due date
                if (!dueDate.equals(this.dueDate)) {
                    // It's a new due date
                    this.dueDate = dueDate;
                    this.onDueDateChanged();
                } else {
                    // The due dates are the same - do nothing
                }
            }
        }
    }

    /**
     * With notify false the parsed due date is assigned directly, so onDueDateChanged does not
     * fire; with notify true it goes through setDueDate.
     */
    private void loadPreferences(boolean notify) {
        Activity activity = getHostActivity();
        PreferenceStore preferenceStore = PreferenceStore.getInstance();
        // Gender is stored as the string form of its integer code and defaults to the UNKNOWN
        // code; a stored value that is not an integer string makes Integer.valueOf throw
        // NumberFormatException.
        this.babyGender = Gender.fromCode(Integer.valueOf(preferenceStore.getString(activity, "pref_baby_gender", String.valueOf(Gender.UNKNOWN.getCode()))));
        this.babyName = preferenceStore.getString(activity, "pref_baby_name", null);
        String dueDate = preferenceStore.getString(activity, "pref_due_date", null);
        // With no stored due date the field keeps whatever value it already had; it is not
        // cleared.
        if (dueDate != null) {
            try {
                Date due = PregnancyCalendar.dateFormat.parse(dueDate);
                if (notify) {
                    setDueDate(due);
                } else {
                    // Just set it, don't notify on initialization
                    this.dueDate = due;
                }
            } catch (ParseException e) {
                // On a parse failure the previous due date is also kept.
                Log.e("ERROR", "Error parsing due date: " + dueDate);
            }
        }
    }

    /**
     * Hook for subclasses; only setDueDate calls it, after the field holds the new value.
     */
    protected void onDueDateChanged() {

    }

    protected void onDataLoaded() {
    }

    /**
     * Sends the "channel" string resource, the string for the category resource id, and the action
     * text to the configured event tracker.
     */
    protected void trackEvent(int category, String action) {
        ConfigFactory.getConfig().getEventTracker().trackExtra(getStringByName("channel"), getString(category), action);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No notification here because no view exists yet; onResume loads again with notify true.
        loadPreferences(false);
        // Kept in a field so that the same receiver instance is passed again in onDestroy().
        upgradeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onUpgradeChanged();
            }
        };
        // Each local "upgrade" broadcast runs onUpgradeChanged until onDestroy unregisters this
        // same receiver.
        LocalBroadcastManager.getInstance(getHostActivity()).registerReceiver(upgradeReceiver, new IntentFilter("upgrade"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume lets preference changes made elsewhere reach onDueDateChanged,
        // then subclasses load their data before the view is redrawn.
        loadPreferences(true);
        onDataLoaded();
        updateView();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getHostActivity()).unregisterReceiver(upgradeReceiver);
        super.onDestroy();
    }

    /**
     * Converts a camelCase name to snake_case: an uppercase letter that follows a lowercase one
     * gets an underscore before it, then all is lower-cased, so "weekTwelve" becomes "week_twelve"
     * and "ABc" becomes "abc". getIdentifier returns 0 when no raw resource has that name.
     */
    protected int getRawResourceId(String resourceName) {
        Pattern pattern = Pattern.compile("(?<=[a-z])[A-Z]");
        Matcher matcher = pattern.matcher(resourceName);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(sb, "_" + matcher.group());
        }
        matcher.appendTail(sb);
        resourceName = sb.toString().toLowerCase();
        return getResources().getIdentifier(resourceName, "raw", getHostActivity().getPackageName());
    }

    protected void updateView() {
        // Do nothing, subclasses will implement this

    }

    protected int getLayoutResId() {
        return 0;
    }

    /**
     * Hides the upgrade item whenever the menu is set up, and keeps it so onUpgradeChanged can
     * hide it again later.
     */
    protected void setupMenu(Menu menu) {
        upgradeMenuItem = menu.findItem(R.id.upgrade);
        if (upgradeMenuItem != null) {
            upgradeMenuItem.setVisible(false);
        }
    }

    protected ActionBar getActivityActionBar() {
        return getHostActivity().getActionBar();
    }

    /**
     * From API 23 the theme-aware getColor overload is used; older versions use the
     * single-argument form.
     */
    protected int getColorCompat(int color) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return getHostActivity().getResources().getColor(color, getHostActivity().getTheme());
        } else {
            return getHostActivity().getResources().getColor(color);
        }
    }

    protected Activity getHostActivity() {
        return this.getActivity();
    }

    protected Drawable getDrawableById(int id) {
        return getHostActivity().getResources().getDrawable(id);
    }

    protected AppComponents getAppComponent() {
        return ConfigFactory.getConfig();
    }

    /**
     * True only for FREE; TRIAL and any other status count as not free.
     */
    protected boolean isFreeVersion() {
        return UpgradeManager.getInstance().getCurrentUpgradeStatus(getHostActivity()) == UpgradeManager.UpgradeStatus.FREE;
    }

    /**
     * Called from the receiver registered in onCreate for each "upgrade" broadcast.
     */
    protected void onUpgradeChanged() {
        if (upgradeMenuItem != null) {
            upgradeMenuItem.setVisible(false);
        }
        updateView();
    }

    protected void showRegistrationDialog() {
        RegistrationDialog dialog = RegistrationDialog.newInstance();
        dialog.show(getHostActivity().getFragmentManager(), "registration");
    }

    /**
     * If the application cannot supply the typeface, the failure is logged and this call returns,
     * but later calls try again. An OutOfMemoryError while setting it instead disables all later
     * calls through typefaceFailed.
     */
    protected void applyTypeface(TextView textView) {
        if (typefaceFailed) {
            return;
        }

        // The cast requires the application object to be a SproutApplication, otherwise it throws
        // ClassCastException.
        SproutApplication application = (SproutApplication) getHostActivity().getApplication();
        Typeface typeface = null;
        try {
            typeface = application.getTypeface();
        } catch (Exception ex) {
            Crashlytics.log(Log.ERROR, "Typeface", "Unable to get typeface from application");
            return;
        }

        try {
            textView.setTypeface(typeface);
        } catch (OutOfMemoryError e) {
            typefaceFailed = true;
            Crashlytics.log(Log.ERROR, "Typeface", "Unable to set typeface: " + typeface);
        }
    }

    /**
     * getIdentifier returns 0 for an unknown name, and getString(0) then throws; that failure is
     * rethrown as a Resources.NotFoundException that names the key.
     */
    protected String getStringByName(String key) {
        Activity activity = getHostActivity();
        int stringId = activity.getResources().getIdentifier(key, "string", activity.getPackageName());
        try {
            return getString(stringId);
        } catch (Exception ex) {
            throw new Resources.NotFoundException("Failed to find string for key: " + key);
        }
    }

    protected Drawable getDrawableByName(String key) {
        Activity activity = getHostActivity();
        int drawableId = activity.getResources().getIdentifier(key, "drawable", activity.getPackageName());
        return activity.getResources().getDrawable(drawableId);
    }

    /**
     * Decodes in two passes: the first reads only the image size, the second decodes pixels at a
     * sample size chosen against the ImageView's maximum width and height.
     */
    protected Bitmap loadScaledBitmap(String key, ImageView imageView) {
        // First decode with inJustDecodeBounds = true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Activity activity = getHostActivity();
        int drawableId = activity.getResources().getIdentifier(key, "drawable", activity.getPackageName());
        // With inJustDecodeBounds set this call allocates no pixels and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeResource(activity.getResources(), drawableId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateSampleSize(options, imageView.getMaxWidth(), imageView.getMaxHeight());

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(activity.getResources(), drawableId, options);
    }

    /**
     * Returns the largest power of two that still leaves both halved raw dimensions above the
     * target. Example: a 2000x1000 image for a 500x250 view has halves 1000x500; at 1 both exceed
     * the target so it doubles to 2, then 500/2 = 250 is not above 250, so 2 is returned and
     * decoding gives about 1000x500. Images already within bounds get 1.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int width, int height) {
        // Raw height and width of image
        final int rawHeight = options.outHeight;
        final int rawWidth = options.outWidth;
        int sampleSize = 1;

        if (rawHeight > height || rawWidth > width) {
            final int halfRawHeight = rawHeight / 2;
            final int halfRawWidth = rawWidth / 2;

            // Calculate the largest sampleSize value that is a power of 2 and keeps both
            // halved dimensions larger than the requested height and width.
            while ((halfRawHeight / sampleSize) > height && (halfRawWidth / sampleSize) > width) {
                sampleSize *= 2;
            }
        }

        return sampleSize;
    }

    /**
     * Appends the ICU plural category for value in the current locale to the key and looks up that
     * string: for key "weeks" in English, 1 gives "weeks_one" and 3 gives "weeks_other", so every
     * category the locale uses needs its own string resource.
     */
    protected String getLocalizedString(String key, int value) {
        return getStringByName(key + "_" + PluralRules.forLocale(ULocale.forLocale(getResources().getConfiguration().locale)).select(value));
    }
}
