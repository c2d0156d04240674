package com.amazon.avod.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.amazon.avod.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** On mobile data a device that may not download there says so, offers the Wi-Fi settings and queues nothing. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {StartApp.BindingContext.class, StartApp.WifiLockShadow.class})
public class DownloadOverMobileDataTest {
    @Test
    public void theDownloadAsksForWifiAndOpensItsSettings() throws Exception {
        final Application app = StartApp.startApp();

        DownloadSteps.startFromDetailPage(app, DownloadSteps.OWNED_MOVIE, ConnectivityManager.TYPE_MOBILE);

        final String screen = StartApp.settle();
        assertTrue(screen, screen.contains("\"Wi-Fi required\""));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertNull(DownloadSteps.status(app, DownloadSteps.OWNED_MOVIE));
    }
}
