package com.google.android.gms.measurement;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the measurement client, which no registry here serves at the version the vendored
 * connector calls: it holds the data-collection switch the connector sets.
 */
public class AppMeasurement {
    private static AppMeasurement instance;
    private boolean dataCollectionEnabled;

    public static synchronized AppMeasurement getInstance(Context context, Bundle options) {
        if (instance == null) {
            instance = new AppMeasurement();
            instance.dataCollectionEnabled = options.getBoolean("dataCollectionDefaultEnabled", true);
        }
        return instance;
    }

    public void setDataCollectionEnabled(boolean enabled) {
        dataCollectionEnabled = enabled;
    }

    public boolean isDataCollectionEnabled() {
        return dataCollectionEnabled;
    }
}
