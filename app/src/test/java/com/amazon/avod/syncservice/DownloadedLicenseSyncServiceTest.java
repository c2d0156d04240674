package com.amazon.avod.syncservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.amazon.avod.StartApp;
import com.amazon.avod.download.DownloadSteps;
import com.amazon.avod.media.download.DownloadStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The download licence check: forced, it checks every download's licence and records the sync even when a licence
 * cannot be verified (the licence server refused it); unforced, it waits for its interval.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {StartApp.BindingContext.class, StartApp.WifiLockShadow.class})
public class DownloadedLicenseSyncServiceTest {
    private static final String ASIN = DownloadSteps.OWNED_MOVIE;

    @Test
    public void aForcedCheckRunsAndRecordsItselfAndAnUnforcedOneWaitsForItsInterval() throws Exception {
        final Application app = StartApp.startApp();
        DownloadSteps.startFromDetailPage(app, ASIN);
        DownloadSteps.await(() -> DownloadSteps.status(app, ASIN), DownloadStatus.ERROR);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        final long before = prefs.getLong("LastLicenseSyncMillis", -1);

        StartApp.start(check(app).putExtra("forceSync", true));

        final long forced = prefs.getLong("LastLicenseSyncMillis", -1);
        assertTrue(before + " then " + forced, forced > before);
        // The licence could not be verified; the download stays as it was.
        assertEquals(DownloadStatus.ERROR, DownloadSteps.status(app, ASIN));

        StartApp.start(check(app));

        assertEquals(forced, prefs.getLong("LastLicenseSyncMillis", -1));
    }

    private static Intent check(final Application app) {
        return new Intent().setClassName(app, DownloadedLicenseSyncService.class.getName());
    }
}
