package com.google.firebase;

/**
 * Stand-in for part of the Firebase component runtime, which no registry here serves at the
 * version the vendored files call. Written from those callers.
 */
public class FirebaseApp {
    private final boolean defaultApp;
    private final boolean dataCollectionDefaultEnabled;

    /**
     * Built directly here; FirebaseApp itself comes from initializeApp, not a public constructor.
     */
    public FirebaseApp(boolean defaultApp, boolean dataCollectionDefaultEnabled) {
        this.defaultApp = defaultApp;
        this.dataCollectionDefaultEnabled = dataCollectionDefaultEnabled;
    }

    public boolean isDefaultApp() {
        return defaultApp;
    }

    public boolean isDataCollectionDefaultEnabled() {
        return dataCollectionDefaultEnabled;
    }
}
