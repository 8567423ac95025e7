/*
 * Binds this build's components: events go to the FirebaseEventTracker singleton, the More screen
 * is a PagerMoreFragment, JSON is read by DefaultJsonExtractor, and the rest is inherited from
 * BaseAppComponents.
 */
package com.obreno.apps.pregnancy.d;

import com.obreno.apps.pregnancy.service.DefaultJsonExtractor;
import com.obreno.apps.pregnancy.service.EventTracker;
import com.obreno.apps.pregnancy.service.FirebaseEventTracker;
import com.obreno.apps.pregnancy.service.JsonExtractor;
import com.obreno.apps.pregnancy.view.more.MoreFragment;
import com.obreno.apps.pregnancy.view.more.PagerMoreFragment;

// This class is accessed via reflection
public class e extends BaseAppComponents {

    @Override
    public EventTracker getEventTracker() {
        return FirebaseEventTracker.getInstance();
    }

    @Override
    public MoreFragment getMoreScreen() {

        return PagerMoreFragment.newInstance();
    }

    @Override
    public JsonExtractor getJsonExtractor() {
        // A new extractor is made on each call, unlike the shared event tracker.
        return new DefaultJsonExtractor();
    }
}
