package com.amazon.avod.playbackclient;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.amazon.avod.StartApp;
import com.amazon.avod.util.Constants.URLType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The shopping app's player, from its intent, plays a title's trailer and pauses from the play/pause key. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {StartApp.BindingContext.class, StartApp.WifiLockShadow.class})
public class MShopPlayerTest {
    @Test
    public void playsTheTrailerAndPauses() throws Exception {
        final Application app = StartApp.startAppOnWifi();
        StartApp.start(new Intent(Intent.ACTION_VIEW).setClassName(app, MShopPlaybackActivity.class.getName())
                .putExtra("asin", PlaybackSteps.TITLE).putExtra("url_type", URLType.TYPE_PREVIEW.getValue()));
        final BasePlaybackActivity player = (BasePlaybackActivity) StartApp.sActivity;
        assertEquals(StartApp.screen(), MShopPlaybackActivity.class, player.getClass());
        PlaybackSteps.await(() -> player.mPlaybackController != null && player.mPlaybackController.isPlaying(), "not playing");

        PlaybackSteps.press(player, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        PlaybackSteps.await(() -> !player.mPlaybackController.isPlaying(), "not paused");
    }
}
