package com.amazon.avod.client.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.amazon.avod.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The start flow without a network: the home screen hands over to the library. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class HomeScreenOfflineTest {
    @Test
    public void offlineTheLauncherOpensTheLibrary() throws Exception {
        final Application app = StartApp.startApp();
        // The device loses its network, and says so.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        final String screen = StartApp.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        assertTrue(screen, StartApp.sActivity instanceof YVLGridActivity);
        assertTrue(screen, screen.contains("#OfflineHeaderView"));
    }
}
