package com.amazon.avod.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.amazon.avod.StartApp;
import com.amazon.avod.client.activity.DetailPageActivity;
import com.amazon.avod.download.DownloadSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.catalogue.CatalogueServer;

/**
 * The detail page prefetch: the title's details and similar titles are fetched ahead; its detail page then shows the
 * prefetched similar titles (only ownership, kept for seconds, is asked again).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class AVODBackgroundPreCacheReceiverTest {
    private static final String ASIN = "B00CAT0002";

    @Test
    public void thePrefetchedDetailsServeTheDetailPage() throws Exception {
        final Application app = StartApp.startApp();

        StartApp.start(new Intent("com.amazon.avod.action.dpprefetch").setClassName(app,
                AVODBackgroundPreCacheReceiver.class.getName()).putExtra("asin", ASIN));

        assertEquals(1L, (long) DownloadSteps.await(() -> count("catalog/GetASINDetails "), 1L));
        assertEquals(1L, (long) DownloadSteps.await(() -> count("catalog/GetSimilarities "), 1L));
        final String screen = StartApp.start(new Intent().setClassName(app, DetailPageActivity.class.getName())
                .putExtra("asin", ASIN));
        assertTrue(screen, StartApp.sActivity instanceof DetailPageActivity && screen.contains("\"Harbor of Glass\""));
        assertTrue(screen, screen.contains("#SuggestionsHeader \"Customers also watched\""));
        assertEquals(1L, count("catalog/GetSimilarities "));
    }

    private static long count(final String service) {
        return CatalogueServer.getServiceRequests().stream()
                .filter(r -> r.startsWith(service) && r.contains("=" + ASIN + ",")).count();
    }
}
