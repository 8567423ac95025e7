/*
 * Tests that FirebaseAnalyticsConnector.getInstance keeps its first connector, and that
 * AppMeasurement's data collection follows DataCollectionDefaultChange events. A ComponentRuntime
 * with no registrars and a direct executor provides the Subscriber and Publisher.
 * initializeEagerComponents(true) ends startup, so later events are delivered at once instead of
 * being held.
 */
package com.google.firebase.analytics.connector;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.measurement.AppMeasurement;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.events.Event;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirebaseAnalyticsConnectorTest {

    @Test
    public void oneConnectorFollowsTheDefaultAppsDataCollection() {
        Context context = RuntimeEnvironment.getApplication();
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList());
        runtime.initializeEagerComponents(true);
        AnalyticsConnector connector = FirebaseAnalyticsConnector.getInstance(new FirebaseApp(true, false), context,
                runtime.get(Subscriber.class));
        // The second app differs in both constructor flags, yet the same connector comes back.
        assertSame(connector, FirebaseAnalyticsConnector.getInstance(new FirebaseApp(false, true), context,
                runtime.get(Subscriber.class)));
        AppMeasurement measurement = AppMeasurement.getInstance(context, null);
        assertFalse(measurement.isDataCollectionEnabled());
        // The direct executor makes delivery synchronous, so collection is on by the next
        // assertion.
        runtime.get(Publisher.class).publish(new Event<>(DataCollectionDefaultChange.class, new DataCollectionDefaultChange(true)));
        assertTrue(measurement.isDataCollectionEnabled());
    }
}
