package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Crashlytics crash-reporting kit, which no registry here serves. Fabric starts
 * it, and from then on uncaught exceptions are logged before the default handler runs; log writes
 * its message to the log.
 */
public class Crashlytics {

    /**
     * Only writes to the Android log here; Crashlytics also keeps the message to send with the
     * next crash report.
     */
    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
