package com.amazon.avod.syncservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amazon.avod.StartApp;
import com.amazon.avod.download.DownloadSteps;
import com.amazon.avod.media.download.DownloadStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Network changes: losing Wi-Fi pauses the downloads and the sync, getting it back resumes both. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {StartApp.BindingContext.class, StartApp.WifiLockShadow.class})
public class NetworkInfoIntentServiceTest {
    private static final String ASIN = DownloadSteps.OWNED_MOVIE;

    @Test
    public void losingWifiPausesTheDownloadAndTheSyncAndWifiResumesThem() throws Exception {
        final Application app = StartApp.startApp();
        DownloadSteps.startFromDetailPage(app, ASIN);
        DownloadSteps.await(() -> DownloadSteps.status(app, ASIN), DownloadStatus.ERROR);
        assertTrue(ScheduledServices.isScheduled(app, SyncService.class));

        connect(app, null);

        assertEquals(DownloadStatus.QUEUED, DownloadSteps.await(() -> DownloadSteps.status(app, ASIN), DownloadStatus.QUEUED));
        assertFalse(ScheduledServices.isScheduled(app, SyncService.class));

        connect(app, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED));

        // Resumed, the download asks for its licence again.
        assertEquals(2, (int) DownloadSteps.await(() -> DownloadSteps.licenceRequests().size(), 2));
        assertTrue(ScheduledServices.isScheduled(app, SyncService.class));
    }

    /** The device changes network and says so; the app starts its network service on the broadcast. */
    private static void connect(final Application app, final NetworkInfo network) throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StartApp.settle();
    }
}
