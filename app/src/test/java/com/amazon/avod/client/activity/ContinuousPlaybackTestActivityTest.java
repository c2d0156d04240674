package com.amazon.avod.client.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.amazon.avod.StartApp;
import com.amazon.avod.core.Item;
import com.amazon.avod.playbackclient.PlaybackInitiator;
import com.amazon.avod.settings.page.MainSettings;
import com.amazon.avod.util.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.catalogue.CatalogueServer;

/**
 * The continuous playback test screen, offered in the settings when the service turns its beta test on, counts down
 * to the library's first movie and starts the player on it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {StartApp.BindingContext.class, StartApp.WifiLockShadow.class})
public class ContinuousPlaybackTestActivityTest {
    @Test
    public void theLibraryMoviePlaysAfterTheCountdown() throws Exception {
        CatalogueServer.start();
        CatalogueServer.setServerConfig("enable_continuous_playback", "true");
        final Application app = StartApp.startAppOnWifi();
        ConfigManager.getInstance().waitForValidConfig();
        // The app's sync has brought the library to the device (the screen reads it once, when it opens).
        StartApp.start(new Intent().setClassName(app, "com.amazon.avod.syncservice.YVLSyncService"));
        StartApp.start(new Intent().setClass(app, MainSettings.class));

        // The option is the list's footer, below the preferences: the user scrolls down to it.
        final ListView list = StartApp.sActivity.findViewById(android.R.id.list);
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        StartApp.click("Go to Continuous Playback Testing");
        final Intent screen = StartApp.nextStartedActivity();
        assertEquals(ContinuousPlaybackTestActivity.class.getName(), screen.getComponent().getClassName());
        // The countdown (11 s) runs out while the screen settles, and the player starts on the library's movie.
        StartApp.start(screen);
        assertEquals(StartApp.screen(), PlaybackInitiator.getPlaybackActivity(), StartApp.sActivity.getClass());
        final Item item = StartApp.sActivity.getIntent().getParcelableExtra("Item");
        assertEquals("B00CAT0001", item.getAsin());
    }
}
