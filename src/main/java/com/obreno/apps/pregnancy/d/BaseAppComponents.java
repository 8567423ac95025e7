/*
 * Gives AppComponents its defaults: the config is the HospitalConfig singleton, registration uses
 * DefaultRegistrationFragment, there is no location service and permission results are ignored.
 * Subclasses provide the event tracker, More screen and JSON extractor.
 */
package com.obreno.apps.pregnancy.d;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.obreno.apps.pregnancy.service.EventTracker;
import com.obreno.apps.pregnancy.service.Reloadable;
import com.obreno.apps.pregnancy.view.registration.DefaultRegistrationFragment;

abstract class BaseAppComponents implements AppComponents {

    /**
     * Delegates to the event tracker, so subclasses must never return null from
     * getEventTracker.
     */
    @Override
    public void initialize(Activity activity) {
        getEventTracker().setContext(activity);
    }

    @Override
    public Reloadable getLocationService() {
        // Returns null, so there is no location service unless a subclass overrides this.
        return null;
    }

    @Override
    public abstract EventTracker getEventTracker();

    @Override
    public Fragment getRegistrationFragment() {

        return DefaultRegistrationFragment.create();
    }

    @Override
    public AppConfig getConfig() {
        return HospitalConfig.getInstance();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return;
    }
}
