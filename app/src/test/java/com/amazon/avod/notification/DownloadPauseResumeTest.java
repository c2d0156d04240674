package com.amazon.avod.notification;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.amazon.avod.StartApp;
import com.amazon.avod.download.DownloadSteps;
import com.amazon.avod.media.download.DownloadStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The download notification's pause and resume, through its receiver and service. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {StartApp.BindingContext.class, StartApp.WifiLockShadow.class})
public class DownloadPauseResumeTest {
    private static final String ASIN = DownloadSteps.OWNED_MOVIE;

    @Test
    public void pauseQueuesTheDownloadAndResumeStartsItAgain() throws Exception {
        final Application app = StartApp.startApp();
        DownloadSteps.startFromDetailPage(app, ASIN);
        DownloadSteps.await(() -> DownloadSteps.status(app, ASIN), DownloadStatus.ERROR);

        StartApp.start(action(app, "PAUSE"));

        assertEquals(DownloadStatus.QUEUED, DownloadSteps.await(() -> DownloadSteps.status(app, ASIN), DownloadStatus.QUEUED));
        assertEquals("The Lantern Keeper: Paused", DownloadSteps.await(() -> DownloadSteps.notifications(app),
                "The Lantern Keeper: Paused"));

        StartApp.start(action(app, "RESUME"));

        // Started again, the download asks for its licence again and is refused again.
        assertEquals(2, (int) DownloadSteps.await(() -> DownloadSteps.licenceRequests().size(), 2));
        assertEquals(DownloadStatus.ERROR, DownloadSteps.await(() -> DownloadSteps.status(app, ASIN), DownloadStatus.ERROR));
    }

    static Intent action(final Application app, final String action) {
        return new Intent("com.amazon.avod.notification.DownloadNotificationAction." + action)
                .setClassName(app, DownloadNotificationActionReceiver.class.getName()).putExtra("asin", ASIN);
    }
}
