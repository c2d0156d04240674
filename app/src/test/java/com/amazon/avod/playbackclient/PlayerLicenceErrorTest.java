package com.amazon.avod.playbackclient;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.amazon.avod.StartApp;
import com.amazon.avod.util.Constants.URLType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The app's player, from its intent, stops at the licence of an owned title that needs one, with its licence error. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {StartApp.BindingContext.class, StartApp.WifiLockShadow.class})
public class PlayerLicenceErrorTest {
    @Test
    public void aProtectedTitleEndsInTheLicenceError() throws Exception {
        final Application app = StartApp.startAppOnWifi();
        StartApp.start(PlaybackSteps.player(app, PlaybackSteps.TITLE, URLType.TYPE_CONTENT));
        PlaybackSteps.await(() -> StartApp.screen().contains("The license for this video could not be obtained."),
                "no licence error");
        final BasePlaybackActivity player = (BasePlaybackActivity) StartApp.sActivity;
        assertTrue(player.mPlaybackController == null || !player.mPlaybackController.isPlaying());
    }
}
