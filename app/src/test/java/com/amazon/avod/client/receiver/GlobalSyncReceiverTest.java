package com.amazon.avod.client.receiver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.amazon.avod.StartApp;
import com.amazon.avod.syncservice.YVLSyncService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.catalogue.CatalogueServer;

/** The device's SYNC broadcast: the global sync forces the library sync and the download licence sync. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class GlobalSyncReceiverTest {
    @Test
    public void theSyncBroadcastSyncsTheLibraryAndTheDownloadLicences() throws Exception {
        final Application app = StartApp.startApp();
        StartApp.settle();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        final long licenceSyncAtStart = prefs.getLong("LastLicenseSyncMillis", -1);
        final int requestsAtStart = CatalogueServer.getServiceRequests().size();

        StartApp.start(new Intent("com.amazon.intent.SYNC").setClassName(app, GlobalSyncReceiver.class.getName()));

        final List<String> requests = CatalogueServer.getServiceRequests();
        assertTrue(requests.toString(), requests.subList(requestsAtStart, requests.size()).stream()
                .anyMatch(r -> r.startsWith("library/GetLibrary ")));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> YVLSyncService.ACTION_YVL_SYNC_COMPLETE.equals(i.getAction())));
        assertTrue(licenceSyncAtStart + " then " + prefs.getLong("LastLicenseSyncMillis", -1),
                prefs.getLong("LastLicenseSyncMillis", -1) > licenceSyncAtStart);
    }
}
