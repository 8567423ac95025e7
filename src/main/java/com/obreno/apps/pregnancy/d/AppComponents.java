/*
 * Declares the per-build hooks the app reaches through ConfigFactory: setup with the starting
 * activity, the config, event tracking, JSON extraction, the registration and More screens, an
 * optional location service and forwarding of permission results.
 */
package com.obreno.apps.pregnancy.d;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.obreno.apps.pregnancy.service.EventTracker;
import com.obreno.apps.pregnancy.service.JsonExtractor;
import com.obreno.apps.pregnancy.service.Reloadable;
import com.obreno.apps.pregnancy.view.more.MoreFragment;

public interface AppComponents {

    void initialize(Activity activity);

    Reloadable getLocationService();
    EventTracker getEventTracker();
    MoreFragment getMoreScreen();
    Fragment getRegistrationFragment();
    AppConfig getConfig();
    void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults);
    JsonExtractor getJsonExtractor();
}
