/*
 * Routes service binding through one shared tracker instance. bindService and bindServiceForCaller
 * hand the intent to Context.bindService unless the intent names an explicit component whose
 * package ClientLibraryUtils reports as stopped. In that case nothing is bound, a warning is
 * logged and false is returned. unbindService passes straight through to the context.
 */
package com.google.android.gms.common.connection;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import com.google.android.gms.common.util.ClientLibraryUtils;

public class ConnectionTracker {
    private static final Object LOCK = new Object();
    private static volatile ConnectionTracker instance;

    private ConnectionTracker() {
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked read see a fully built
     * instance, and the second null check under LOCK stops two racing threads from each creating
     * one.
     */
    public static ConnectionTracker getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ConnectionTracker();
                }
            }
        }
        return instance;
    }

    public final boolean bindServiceForCaller(Context context, String callerName, Intent intent, ServiceConnection serviceConnection, int flags) {
        String packageName;
        ComponentName component = intent.getComponent();
        if (component == null) {
            packageName = null;
        } else {
            packageName = component.getPackageName();
        }
        // An implicit intent has no component and so no package to test, which means it skips the
        // stopped check; an explicit intent is bound only when its package is not reported
        // stopped.
        if (component == null || !ClientLibraryUtils.isPackageStopped(context, packageName)) {
            return context.bindService(intent, serviceConnection, flags);
        }
        Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
        return false;
    }

    public boolean bindService(Context context, Intent intent, ServiceConnection serviceConnection, int flags) {
        return bindServiceForCaller(context, context.getClass().getName(), intent, serviceConnection, flags);
    }

    @SuppressLint({"UntrackedBindService"})
    public void unbindService(Context context, ServiceConnection serviceConnection) {
        context.unbindService(serviceConnection);
    }
}
