package com.amazon.avod.client.activity;

import static com.amazon.avod.client.activity.WatchlistGridActivityTest.gridAsins;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amazon.avod.StartApp;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/** The library shows the account's titles in the cloud, the titles downloaded to the device, and only those offline. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {StartApp.BindingContext.class, StartApp.WifiLockShadow.class})
public class YVLGridActivityTest {
    @Test
    public void theLibraryShowsCloudAndDeviceTitles() throws Exception {
        final Application app = StartApp.startApp();
        final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowStatFs.registerStats("/", 10_000_000, 5_000_000, 5_000_000);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        StartApp.start(new Intent().setClass(app, YVLGridActivity.class));
        assertEquals(Collections.singletonList("B00CAT0001"), gridAsins(StartApp.sActivity));
        String screen = StartApp.start(new Intent("com.amazon.avod.intent.action.VIEW_YVL_DEVICE").setClass(app, YVLGridActivity.class));
        assertTrue(screen, screen.contains("#MessageText \"There are no movies downloaded to this device.\""));

        // A download puts the title on the device.
        StartApp.start(new Intent().setClass(app, DetailPageActivity.class).putExtra("asin", "B00CAT0001"));
        StartApp.click("Download");
        StartApp.settle();
        StartApp.start(new Intent("com.amazon.avod.intent.action.VIEW_YVL_DEVICE").setClass(app, YVLGridActivity.class));
        assertEquals(Collections.singletonList("B00CAT0001"), gridAsins(StartApp.sActivity));

        // Offline, the library opens on the device's titles.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        screen = StartApp.start(new Intent().setClass(app, YVLGridActivity.class));
        assertTrue(screen, screen.contains("#OfflineHeaderView"));
        assertEquals(Collections.singletonList("B00CAT0001"), gridAsins(StartApp.sActivity));
    }
}
