package com.amazon.avod.playbackclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.amazon.avod.StartApp;
import com.amazon.avod.util.ConfigManager;
import com.amazon.avod.util.Constants.URLType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.catalogue.CatalogueServer;

/**
 * The shopping app's player, from its intent, plays a title's trailer and pauses from the play/pause key; on a device
 * without closed captions, headphones plugged in leave it on its title.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {StartApp.BindingContext.class, StartApp.WifiLockShadow.class})
public class MShopPlayerTest {
    @Test
    public void playsTheTrailerAndPauses() throws Exception {
        // A device without closed captions.
        CatalogueServer.start();
        CatalogueServer.setServerConfig("supportsClosedCaptions", "false");
        final Application app = StartApp.startAppOnWifi();
        ConfigManager.getInstance().waitForValidConfig();
        StartApp.start(new Intent(Intent.ACTION_VIEW).setClassName(app, MShopPlaybackActivity.class.getName())
                .putExtra("asin", PlaybackSteps.TITLE).putExtra("url_type", URLType.TYPE_PREVIEW.getValue()));
        final BasePlaybackActivity player = (BasePlaybackActivity) StartApp.sActivity;
        assertEquals(StartApp.screen(), MShopPlaybackActivity.class, player.getClass());
        PlaybackSteps.await(() -> player.mPlaybackController != null && player.mPlaybackController.isPlaying(), "not playing");

        PlaybackSteps.press(player, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        PlaybackSteps.await(() -> !player.mPlaybackController.isPlaying(), "not paused");

        // Headphones plugged in leave the player on its title.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isFinishing());
    }
}
