package com.amazon.avod.playbackclient.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.amazon.avod.StartApp;
import com.amazon.avod.playbackclient.BasePlaybackActivity;
import com.amazon.avod.playbackclient.PlaybackSteps;
import com.amazon.avod.util.Constants.URLType;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The TV's test player, turned on by the device's aiv_enable_test_playback property, plays a title on its clock
 * player with the TV's controls: the remote's play/pause key pauses it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {StartApp.BindingContext.class, StartApp.WifiLockShadow.class})
public class EdTestPlaybackActivityTest {
    @Test
    public void playsAndPausesFromTheRemote() throws Exception {
        ShadowSystemProperties.override("aiv_enable_test_playback", "true");
        final Application app = StartApp.startAppOnWifi();
        StartApp.start(new Intent(Intent.ACTION_VIEW).setClassName(app, EdTestPlaybackActivity.class.getName())
                .putExtra("asin", PlaybackSteps.TITLE).putExtra("url_type", URLType.TYPE_PREVIEW.getValue()));
        final BasePlaybackActivity player = (BasePlaybackActivity) StartApp.sActivity;
        PlaybackSteps.await(() -> PlaybackSteps.position(player) > 0, "not playing");

        PlaybackSteps.press(player, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        StartApp.settle();
        final int pausedAt = PlaybackSteps.position(player);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(pausedAt, PlaybackSteps.position(player));
    }
}
