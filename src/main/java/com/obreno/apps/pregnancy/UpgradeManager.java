/*
 * Decides whether the app is in a trial, free or paid state, and when to ask for a rating, using
 * values kept in PreferenceStore. recordFirstLaunch and incrementLaunchCount write the
 * first-launch date, version, week and launch count, and the status and prompt checks read them
 * back. If recordFirstLaunch has not run first, getFirstLaunchDate falls back to a fixed past
 * date. The config from ConfigFactory decides whether trial rules apply at all, and the trial
 * lasts three days from first launch. One shared instance is reached through getInstance.
 */
package com.obreno.apps.pregnancy;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.obreno.apps.pregnancy.format.PregnancyCalendar;
import com.obreno.apps.pregnancy.d.AppConfig;
import com.obreno.apps.pregnancy.d.ConfigFactory;
import com.obreno.apps.pregnancy.model.UserProfile;
import com.obreno.apps.pregnancy.service.PreferenceStore;
import com.obreno.apps.pregnancy.view.registration.RegistrationAttribute;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UpgradeManager {

    public enum RateStatus {
        NONE(0),
        RATED(1),
        DECLINED(2);

        private final int value;

        RateStatus(int value) {
            this.value = value;
        }

        /**
         * Maps a stored int back to its constant by linear search. An int that matches no
         * constant, such as 5, throws a RuntimeException, so only values written by setRateStatus
         * should reach it.
         */
        static RateStatus fromValue(int value) {
            for (RateStatus status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            throw new RuntimeException("Unable to find RateStatus. Invalid status: " + value);
        }

        /**
         * True for RATED or DECLINED, and either answer stops every later rating prompt.
         */
        boolean hasResponded() {

            return this != NONE;
        }
    }

    public enum UpgradeStatus {
        NONE(0),
        TRIAL(1),
        FREE(2),
        PAID(3);

        private final int value;

        UpgradeStatus(int value) {
            this.value = value;
        }

        /**
         * Same lookup as RateStatus.fromValue: 3 gives PAID, and anything outside 0 to 3 throws.
         */
        static UpgradeStatus fromValue(int value) {
            for (UpgradeStatus status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            throw new RuntimeException("Unable to find UpgradeStatus. Invalid status: " + value);
        }
    }

    private static UpgradeManager instance = new UpgradeManager();

    private String statusLabel = null;

    /**
     * Passes NONE's own value through fromValue, so it returns NONE on every call and
     * getCurrentUpgradeStatus always goes on to derive the status.
     */
    private UpgradeStatus getStoredUpgradeStatus() {

        return UpgradeStatus.fromValue(UpgradeStatus.NONE.value);
    }

    /**
     * Calendar.set changes only the year, month and day and keeps the current time of day. The
     * result lies far in the past, so a missing launch date counts as an expired trial and an
     * elapsed week.
     */
    private Date getDefaultFirstLaunchDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(1979, Calendar.JANUARY, 1);
        return calendar.getTime();
    }

    public static UpgradeManager getInstance() {

        return instance;
    }

    private boolean hasSeenTrialDialog(Context context) {

        return PreferenceStore.getInstance().getBoolean(context, "pref_did_see_end_of_trial_dialog", false);
    }

    private Date getFirstLaunchDate(Context context) {

        // A null default lets a missing key be detected here.
        Date date = PreferenceStore.getInstance().getDate(context, "pref_first_launch_date", null);
        if (date == null) {
            Log.e("ERROR", "Failed to find first launch date in preferences");
            date = getDefaultFirstLaunchDate();
        }

        return date;
    }

    private int getLaunchCount(Context context) {

        return PreferenceStore.getInstance().getInt(context, "pref_launch_count", 0);
    }

    private int getRateUsCountAtLastPrompt(Context context) {

        return PreferenceStore.getInstance().getInt(context, "pref_rate_us_count_at_last_prompt", 0);
    }

    /**
     * Three calendar days after the first launch, at the same time of day; Calendar.add carries
     * over month and year ends.
     */
    private Date getTrialEndDate(Context context) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getFirstLaunchDate(context));
        calendar.add(Calendar.DAY_OF_YEAR, 3);

        return calendar.getTime();
    }

    /**
     * Reloads the shared UserProfile from preferences before checking it, so the answer reflects
     * the latest stored values against the config's optional field list.
     */
    private boolean isRegistrationComplete(Context context) {

        List<RegistrationAttribute> attributePrefs = ConfigFactory.getConfig().getConfig().getOptionalFields();
        UserProfile profile = UserProfile.getInstance();
        profile.loadPreferences(context);

        return profile.isComplete(attributePrefs);
    }

    private void markTrialDialogSeen(Context context) {
        PreferenceStore.getInstance().putBoolean(context, "pref_did_see_end_of_trial_dialog", true);
    }

    /**
     * Stores the current launch count as the baseline for the ten-launch gap in
     * shouldPromptRateUs.
     */
    private void saveRateUsCount(Context context) {

        PreferenceStore.getInstance().putInt(context, "pref_rate_us_count_at_last_prompt", getLaunchCount(context));
    }

    /**
     * Returns 0 when recordFirstLaunch stored no week, for example because the week was out of
     * range.
     */
    public Integer getFirstLaunchWeek(Context context) {
        return PreferenceStore.getInstance().getInt(context, "pref_first_launch_week", 0);
    }

    /**
     * Passes only when every check holds: the region is not the excluded one, the user has not
     * answered, at least a week has passed since first launch and ten launches have passed since
     * the last prompt. A true result also moves the baseline, so the next prompt needs ten more
     * launches. Example: a count of 25 with a baseline of 14 gives a gap of 11, so it saves 25 and
     * returns true.
     */
    boolean shouldPromptRateUs(Context context) {

        if (ConfigFactory.getConfig().getConfig().getSupportRegion() == AppConfig.SupportRegion.SANITAS) {
            return false;
        }

        // The NONE default covers users who were never asked; a stored int outside 0 to 2 throws
        // in fromValue.
        RateStatus rateStatus = RateStatus.fromValue(PreferenceStore.getInstance().getInt(context, "pref_rate_us_status", RateStatus.NONE.value));
        if (rateStatus.hasResponded()) {
            return false;
        }
        Date now = new Date();
        // A first launch within the last 604800 seconds blocks the prompt. With no stored date,
        // the fixed past date always passes this check.
        Date firstLaunch = getFirstLaunchDate(context);
        // One week, in milliseconds
        if (now.getTime() - firstLaunch.getTime() < 604800L * 1000) {
            return false;
        }

        int launchCount = getLaunchCount(context);
        int lastRateUsPrompt = getRateUsCountAtLastPrompt(context);
        if (launchCount - lastRateUsPrompt < 10) {
            return false;
        }

        // Saved only after all checks pass, so a blocked call leaves the baseline unchanged.
        saveRateUsCount(context);

        return true;
    }

    /**
     * Overwrites any earlier value, so the trial clock restarts each time this is called.
     */
    public void recordFirstLaunch(Context context) {

        PreferenceStore preferenceStore = PreferenceStore.getInstance();
        // Written before the package lookup, so the date survives a NameNotFoundException even
        // though the version and week are then skipped.
        preferenceStore.putDate(context, "pref_first_launch_date", new Date());

        try {
            int appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            preferenceStore.putInt(context, "pref_first_launch_app_version", appVersion);

            PregnancyCalendar calendar = PregnancyCalendar.getInstance();
            // The week is stored only when the calendar reports it in range; otherwise
            // getFirstLaunchWeek keeps returning 0.
            if (calendar.isWeekInRange()) {
                preferenceStore.putInt(context, "pref_first_launch_week", calendar.getCurrentWeek());
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ERROR", "Failed to record first version: ", e);
        }
    }

    /**
     * A null context is ignored. Otherwise the count is read, increased by one and written back,
     * so 9 becomes 10.
     */
    void incrementLaunchCount(Context context) {

        if (context != null) {
            int launchCount = getLaunchCount(context) + 1;
            PreferenceStore.getInstance().putInt(context, "pref_launch_count", launchCount);
        }
    }

    /**
     * The purchase flag is set first, so receivers of the local upgrade broadcast see PAID from
     * getCurrentUpgradeStatus.
     */
    public void markUpgradePurchased(Context context) {

        PreferenceStore.getInstance().putBoolean(context, "pref_did_buy_upgrade", true);

        // The stored status is always NONE, so every call sends the local broadcast named upgrade.
        if (getStoredUpgradeStatus() == UpgradeStatus.NONE) {
            Intent intent = new Intent("upgrade");
            android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public int getDaysRemainingInTrial(Context context) {
        // Joda-Time's daysBetween counts whole days from the first launch to now, so a partial day
        // does not count.
        org.joda.time.Days days = org.joda.time.Days.daysBetween(new org.joda.time.DateTime(getFirstLaunchDate(context)), new org.joda.time.DateTime());
        Log.v("Test", "Days: " + days.getDays());

        // Clamped at 0, e.g. a value of 1 from days.getDays() gives 2, and anything above 3 gives 0.
        int daysRemaining = 3 - days.getDays();

        return daysRemaining < 0 ? 0 : daysRemaining;
    }

    /**
     * Returns true at most once while the seen flag stays stored. It does so only for a paid
     * config whose status is FREE, and it marks the dialog seen before returning.
     */
    boolean shouldShowTrialDialog(Context context) {

        if (!ConfigFactory.getConfig().getConfig().isPaid()) {
            return false;
        }

        UpgradeStatus status = getCurrentUpgradeStatus(context);
        if (status == UpgradeStatus.FREE && !hasSeenTrialDialog(context)) {
            markTrialDialogSeen(context);
            return true;
        }

        return false;
    }

    public void setRateStatus(Context context, RateStatus status) {
        PreferenceStore.getInstance().putInt(context, "pref_rate_us_status", status.value);
    }

    /**
     * Resolution order: a stored status other than NONE wins; a config that is not paid gives
     * PAID; a purchase or a completed registration gives PAID; otherwise the three-day window
     * decides between TRIAL and FREE.
     */
    public UpgradeStatus getCurrentUpgradeStatus(Context context) {

        UpgradeStatus status = getStoredUpgradeStatus();
        if(status != UpgradeStatus.NONE) {

            return status;
        }

        if (ConfigFactory.getConfig().getConfig().isPaid()) {
            boolean didUpgrade = PreferenceStore.getInstance().getBoolean(context, "pref_did_buy_upgrade", false);
            if (didUpgrade || isRegistrationComplete(context)) {

                return UpgradeStatus.PAID;
            }

            // FREE once now reaches the trial end. A first launch at 10:00 on day 0 gives TRIAL
            // until 10:00 on day 3, and FREE from that instant on.
            if (!ConfigFactory.getConfig().getConfig().isPaid() || !new Date().before(getTrialEndDate(context))) {

                return UpgradeStatus.FREE;
            } else {

                return UpgradeStatus.TRIAL;
            }
        } else {

            return UpgradeStatus.PAID;
        }
    }

    public String getStatusLabel() {

        return statusLabel;
    }

    /**
     * Always false, so no caller shows a promo.
     */
    boolean shouldShowPromo(Context context) {

        return false;
    }
}
