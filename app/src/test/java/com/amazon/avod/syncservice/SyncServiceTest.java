package com.amazon.avod.syncservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amazon.avod.StartApp;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.catalogue.CatalogueServer;

/** The scheduled sync: offline it sends nothing; online its components send what the app queued meanwhile. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class SyncServiceTest {
    @Test
    public void theSyncSendsTheQueuedEventsOnceTheDeviceIsOnline() throws Exception {
        final Application app = StartApp.startApp();
        final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The app starts its sync at start; offline, it sends none of the events it queues.
        StartApp.settle();
        assertEquals(0, released(CatalogueServer.getServiceRequests()));

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StartApp.start(new Intent().setClassName(app, SyncService.class.getName()));

        // The licence clean-up at start released every licence, queued while offline.
        final List<String> requests = CatalogueServer.getServiceRequests();
        assertEquals(requests.toString(), 1, released(requests));
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("usage/ReportEvent ")));
    }

    private static long released(final List<String> requests) {
        return requests.stream().filter(r -> r.startsWith("licensing/BulkRelease ")).count();
    }
}
