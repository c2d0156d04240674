package com.amazon.avod.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.amazon.avod.StartApp;
import com.amazon.avod.media.download.DownloadStatus;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.catalogue.CatalogueServer;

/** Download on the detail page: the content comes from the catalogue server, its licence is refused. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {StartApp.BindingContext.class, StartApp.WifiLockShadow.class})
public class DownloadStartTest {
    @Test
    public void aDownloadEndsInTheRefusedLicenceAndItsNotificationSaysSo() throws Exception {
        final Application app = StartApp.startApp();

        DownloadSteps.startFromDetailPage(app, DownloadSteps.OWNED_MOVIE);

        assertEquals(DownloadStatus.ERROR, DownloadSteps.await(
                () -> DownloadSteps.status(app, DownloadSteps.OWNED_MOVIE), DownloadStatus.ERROR));
        assertTrue(CatalogueServer.getServiceRequests().toString(), CatalogueServer.getServiceRequests().stream()
                .anyMatch(r -> r.startsWith("catalog/GetContentUrls ") && r.contains("asin=" + DownloadSteps.OWNED_MOVIE)));
        final List<String> licences = DownloadSteps.licenceRequests();
        assertEquals(licences.toString(), 1, licences.size());
        assertTrue(licences.get(0), licences.get(0).contains("asinList=" + DownloadSteps.OWNED_MOVIE));
        assertTrue(licences.get(0), licences.get(0).contains("consumptionType=DOWNLOAD"));
        assertEquals("The Lantern Keeper: download error", DownloadSteps.await(
                () -> DownloadSteps.notifications(app), "The Lantern Keeper: download error"));
    }
}
