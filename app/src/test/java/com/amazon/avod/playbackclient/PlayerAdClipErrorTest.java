package com.amazon.avod.playbackclient;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.amazon.avod.StartApp;
import com.amazon.avod.util.Constants.URLType;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.catalogue.CatalogueServer;

/**
 * The player skips an ad clip that the device's media player can't open and plays the title on: the ad-supported
 * title's pre-roll and mid-roll both fail, and the title plays past the mid-roll's place.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {StartApp.BindingContext.class, StartApp.WifiLockShadow.class})
public class PlayerAdClipErrorTest {
    @Test
    public void anAdClipThatCannotBePlayedIsSkipped() throws Exception {
        final Application app = StartApp.startAppOnWifi();
        // The device's media player can open no ad clip.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> null);
        StartApp.start(PlaybackSteps.player(app, "B00CAT0002", URLType.TYPE_CONTENT));
        final BasePlaybackActivity player = (BasePlaybackActivity) StartApp.sActivity;

        PlaybackSteps.await(() -> PlaybackSteps.position(player) > 2500, "not past the mid-roll");
        final List<String> beacons = CatalogueServer.getBeaconHits();
        assertFalse(beacons.toString(), beacons.contains("/ads/beacon/start?ad=cat-ad-1"));
    }
}
