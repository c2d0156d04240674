package com.amazon.avod.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.amazon.avod.StartApp;
import com.amazon.avod.download.DownloadSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The download notification's cancel, through its receiver and service. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {StartApp.BindingContext.class, StartApp.WifiLockShadow.class})
public class DownloadCancelTest {
    @Test
    public void cancelRemovesTheDownloadAndItsNotification() throws Exception {
        final Application app = StartApp.startApp();
        DownloadSteps.startFromDetailPage(app, DownloadSteps.OWNED_MOVIE);
        DownloadSteps.await(() -> DownloadSteps.notifications(app), "The Lantern Keeper: download error");

        StartApp.start(DownloadPauseResumeTest.action(app, "CANCEL"));

        assertNull(DownloadSteps.await(() -> DownloadSteps.status(app, DownloadSteps.OWNED_MOVIE), null));
        assertEquals("", DownloadSteps.await(() -> DownloadSteps.notifications(app), ""));
    }
}
