/*
 * Builds one process-wide AnalyticsConnector around an AppMeasurement instance, and the first
 * getInstance call settles its setup. For the default app it passes the app's data-collection
 * default to AppMeasurement in a bundle and subscribes to DataCollectionDefaultChange events, so
 * later changes reach setDataCollectionEnabled. For any other app the bundle stays empty and no
 * subscription is made. Later calls only run the null checks and return the stored instance,
 * ignoring their app, context and subscriber.
 */
package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Subscriber;

import java.util.concurrent.ConcurrentHashMap;

public class FirebaseAnalyticsConnector implements AnalyticsConnector {
    private static volatile AnalyticsConnector instance;
    private final AppMeasurement appMeasurement;

    private FirebaseAnalyticsConnector(AppMeasurement appMeasurement) {
        Preconditions.checkNotNull(appMeasurement);
        this.appMeasurement = appMeasurement;
        new ConcurrentHashMap();
    }

    public static AnalyticsConnector getInstance(FirebaseApp firebaseApp, Context context, Subscriber subscriber) {
        Preconditions.checkNotNull(firebaseApp);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(context.getApplicationContext());
        if (instance == null) {
            synchronized (FirebaseAnalyticsConnector.class) {
                if (instance == null) {
                    // Capacity of one, for the single key, which is only set for the default app.
                    Bundle bundle = new Bundle(1);
                    if (firebaseApp.isDefaultApp()) {
                        // Runnable::run as the executor makes the handler run on whichever thread
                        // publishes the event. The handler reads the static instance under the
                        // class lock, the same lock that guards its creation.
                        subscriber.subscribe(DataCollectionDefaultChange.class, Runnable::run, event -> {
                            boolean enabled = ((DataCollectionDefaultChange) event.getPayload()).enabled;
                            synchronized (FirebaseAnalyticsConnector.class) {
                                ((FirebaseAnalyticsConnector) instance).appMeasurement.setDataCollectionEnabled(enabled);
                            }
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
                    }
                    instance = new FirebaseAnalyticsConnector(AppMeasurement.getInstance(context, bundle));
                }
            }
        }
        return instance;
    }
}
