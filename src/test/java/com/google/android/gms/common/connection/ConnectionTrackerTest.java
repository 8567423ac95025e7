/*
 * Tests ConnectionTracker.bindService against packages registered in Robolectric's package
 * manager. It refuses an explicit component whose package is marked stopped, and reports success
 * for a running package and for an implicit intent. install builds each package record, and the
 * test binds three intents with one do-nothing connection, reading only the boolean result.
 */
package com.google.android.gms.common.connection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTrackerTest {

    private static void install(String name, boolean stopped) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        // FLAG_STOPPED is the only flag set, so the running package's flags are 0.
        info.applicationInfo.flags = stopped ? ApplicationInfo.FLAG_STOPPED : 0;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void bindsUnlessTheServicesPackageIsStopped() {
        Context context = RuntimeEnvironment.getApplication();
        install("org.example.running", false);
        install("org.example.stopped", true);
        // The callbacks are empty because the test looks only at bindService's return value.
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) { }

            @Override
            public void onServiceDisconnected(ComponentName name) { }
        };
        ConnectionTracker tracker = ConnectionTracker.getInstance();
        assertTrue(tracker.bindService(context, new Intent().setComponent(
                new ComponentName("org.example.running", "org.example.running.Service")), connection, 0));
        assertFalse(tracker.bindService(context, new Intent().setComponent(
                new ComponentName("org.example.stopped", "org.example.stopped.Service")), connection, 0));
        // This intent has an action and a package but no component, so the stopped package is
        // named but not checked, and the bind still returns true.
        assertTrue("only a named component is checked", tracker.bindService(context,
                new Intent("org.example.ACTION").setPackage("org.example.stopped"), connection, 0));
    }
}
