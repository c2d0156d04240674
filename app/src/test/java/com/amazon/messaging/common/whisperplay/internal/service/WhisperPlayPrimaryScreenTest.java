package com.amazon.messaging.common.whisperplay.internal.service;

import static com.amazon.avod.playbackclient.PlaybackSteps.position;
import static com.amazon.avod.secondscreen.SecondScreenDriver.await;
import static com.amazon.avod.secondscreen.SecondScreenDriver.pump;
import static com.amazon.avod.secondscreen.SecondScreenDriver.startHomeAndFind;
import static com.amazon.avod.secondscreen.SecondScreenDriver.startNextActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.avod.StartApp;
import com.amazon.avod.playbackclient.BasePlaybackActivity;
import com.amazon.avod.util.Constants.URLType;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.amazon.messaging.common.remotedevice.Route;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.device.LoopbackNetwork;
import stubs.device.StandInDevice;

/**
 * On a large screen the app is a primary screen: a companion on the network (the stand-in device) starts a title in
 * the app's player, pauses it through the app's playback control service, seeks it and stops it, and the player
 * follows each.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "sw600dp", shadows = {StartApp.BindingContext.class, StartApp.WifiLockShadow.class})
public class WhisperPlayPrimaryScreenTest {
    @Test
    public void aCompanionStartsPausesSeeksAndStopsThePlayer() throws Exception {
        LoopbackNetwork.isolate();
        final StandInDevice device = StandInDevice.fromCatalogue().start();
        try {
            startHomeAndFind(new RemoteDeviceKey(device.getDeviceId(),
                    String.valueOf(device.getWhisperLinkDevice().getDeviceType())), Route.WHISPERPLAY);
            final String self = WhisperLinkUtil.getLocalDeviceUUID();

            // A free title.
            device.sendMessage(self, new JSONObject().put("name", "start").put("asin", "B00CAT0007")
                    .put("startPosition", 0).put("urlType", URLType.TYPE_CONTENT.getValue()));
            final BasePlaybackActivity player = (BasePlaybackActivity) startNextActivity();
            assertEquals("B00CAT0007", player.getIntent().getStringExtra("asin"));
            assertTrue(StartApp.screen(), await(() -> position(player) > 0, 15000));

            device.callPlaybackControl(self, false);
            assertTrue("paused", await(() -> device.getLastStatusReceived() != null
                    && "paused".equals(device.getLastStatusReceived().optString("name")), 10000));
            final int pausedAt = position(player);
            pump(1000);
            assertEquals(pausedAt, position(player));

            device.sendMessage(self, new JSONObject().put("name", "seek").put("startPosition", 4000));
            assertTrue("sought", await(() -> position(player) == 4000, 10000));

            device.sendMessage(self, new JSONObject().put("name", "stop"));
            assertTrue("stopped", await(player::isFinishing, 10000));
        } finally {
            device.stop();
        }
    }
}
