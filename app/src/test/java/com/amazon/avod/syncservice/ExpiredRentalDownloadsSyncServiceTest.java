package com.amazon.avod.syncservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import amazon.android.config.ConfigRegistry;
import amazon.android.config.ConfigType;

import com.amazon.avod.StartApp;
import com.amazon.avod.download.DownloadSteps;
import com.amazon.avod.media.download.DownloadStatus;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.catalogue.CatalogueServer;

/** The expired-rental check leaves a bought download alone and sets its next check a day ahead. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {StartApp.BindingContext.class, StartApp.WifiLockShadow.class})
public class ExpiredRentalDownloadsSyncServiceTest {
    private static final String ASIN = DownloadSteps.OWNED_MOVIE;

    @Test
    public void aBoughtDownloadIsKeptUnaskedAndTheNextCheckIsADayAhead() throws Exception {
        final Application app = StartApp.startApp();
        DownloadSteps.startFromDetailPage(app, ASIN);
        DownloadSteps.await(() -> DownloadSteps.status(app, ASIN), DownloadStatus.ERROR);
        final int requestsBefore = CatalogueServer.getServiceRequests().size();
        final long start = System.currentTimeMillis();

        StartApp.start(new Intent().setClassName(app, ExpiredRentalDownloadsSyncService.class.getName()));

        assertEquals(DownloadStatus.ERROR, DownloadSteps.status(app, ASIN));
        final List<String> requests = CatalogueServer.getServiceRequests();
        assertFalse(requests.toString(), requests.subList(requestsBefore, requests.size()).stream()
                .anyMatch(r -> r.startsWith("catalog/GetASINDetails ") && r.contains("asinList=" + ASIN)));
        final long next = ConfigRegistry.getInstance().getConfigEditor(ConfigType.USER).getSharedPreferences()
                .getLong("RentalDLCheckNextSyncMillis", -1);
        assertTrue(String.valueOf(next - start), next >= start + TimeUnit.DAYS.toMillis(1)
                && next <= System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1));
    }
}
