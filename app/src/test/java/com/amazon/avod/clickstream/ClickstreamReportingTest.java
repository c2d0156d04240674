package com.amazon.avod.clickstream;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.amazon.avod.StartApp;
import com.amazon.avod.events.DBEventPersistance;
import com.amazon.avod.events.EventQueryRequestBuilder;
import com.amazon.avod.events.EventType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.catalogue.CatalogueServer;

/**
 * The home page's clickstream events are stored in the events database, batched, and sent by the next sync; the
 * sent batch and its events leave the database.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class ClickstreamReportingTest {
    @Test
    public void theHomePageHitIsStoredBatchedAndSent() throws Exception {
        CatalogueServer.start();
        // The service tells the app to send its batches at once rather than after five minutes.
        CatalogueServer.setServerConfig("ClickstreamConfig", "{\"maxBatchAgeMinutes\": 0}");
        final Application app = StartApp.startApp();
        StartApp.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        StartApp.start(new Intent().setClassName(app, "com.amazon.avod.syncservice.SyncService"));

        final String reports = CatalogueServer.getClickstreamReports().toString();
        assertTrue(reports, reports.contains("{\"refMarker\":\"visit_hm\",\"pageType\":\"Home\",\"hitType\":\"pageHit\""));
        for (final EventType type : new EventType[] {EventType.CLSM, EventType.CLSM_BATCH}) {
            assertTrue(type.name(), new DBEventPersistance(app).getEvents(
                    EventQueryRequestBuilder.start().addTypeMatch(type).build()).isEmpty());
        }
    }
}
