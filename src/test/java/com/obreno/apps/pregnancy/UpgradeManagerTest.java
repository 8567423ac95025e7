/*
 * Tests UpgradeManager's rate-us rule and trial state against stored preferences. The prompt needs
 * a first launch more than seven days back and ten launches since the last prompt, and it stays
 * off once an answer is stored. The tests move the first launch date by writing it through
 * PreferenceStore.
 */
package com.obreno.apps.pregnancy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obreno.apps.pregnancy.service.PreferenceStore;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final UpgradeManager manager = UpgradeManager.getInstance();

    /**
     * Each launch goes through incrementLaunchCount, so counts add up within a test.
     */
    private void launches(int count) {
        for (int i = 0; i < count; i++) {
            manager.incrementLaunchCount(context);
        }
    }

    @Test
    public void rateUsWaitsSevenDaysAndTenLaunches() {
        manager.recordFirstLaunch(context);
        launches(10);
        assertFalse("not within the first week", manager.shouldPromptRateUs(context));

        // Eight days back meets the week rule with the same ten launches.
        PreferenceStore.getInstance().putDate(context, "pref_first_launch_date", DateUtils.addDays(new Date(), -8));
        assertTrue(manager.shouldPromptRateUs(context));
        // A true answer moves the baseline to the current count, leaving zero new launches.
        assertFalse("the prompt resets the launch baseline", manager.shouldPromptRateUs(context));
        launches(9);
        // Nine launches past the new baseline fall one short; the tenth brings the prompt back.
        assertFalse(manager.shouldPromptRateUs(context));
        launches(1);
        assertTrue(manager.shouldPromptRateUs(context));
    }

    @Test
    public void noRateUsPromptAfterAnAnswer() {
        PreferenceStore.getInstance().putDate(context, "pref_first_launch_date", DateUtils.addDays(new Date(), -30));
        launches(20);
        // Either answer blocks the prompt, even after thirty days and twenty launches.
        manager.setRateStatus(context, UpgradeManager.RateStatus.DECLINED);
        assertFalse(manager.shouldPromptRateUs(context));
        manager.setRateStatus(context, UpgradeManager.RateStatus.RATED);
        launches(20);
        assertFalse(manager.shouldPromptRateUs(context));
    }

    @Test
    public void anUnpaidConfigurationHasNoTrial() {
        PreferenceStore.getInstance().putDate(context, "pref_first_launch_date", DateUtils.addDays(new Date(), -30));
        assertEquals(UpgradeManager.UpgradeStatus.PAID, manager.getCurrentUpgradeStatus(context));
        assertFalse(manager.shouldShowTrialDialog(context));
        assertEquals(0, manager.getDaysRemainingInTrial(context));
    }
}
