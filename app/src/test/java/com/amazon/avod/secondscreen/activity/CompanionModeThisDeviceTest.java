package com.amazon.avod.secondscreen.activity;

import static com.amazon.avod.secondscreen.SecondScreenDriver.await;
import static com.amazon.avod.secondscreen.SecondScreenDriver.awaitDevicePicker;
import static com.amazon.avod.secondscreen.SecondScreenDriver.openDevicePicker;
import static com.amazon.avod.secondscreen.SecondScreenDriver.pick;
import static com.amazon.avod.secondscreen.SecondScreenDriver.startHomeAndFind;
import static com.amazon.avod.secondscreen.SecondScreenDriver.startNextActivity;
import static com.amazon.avod.secondscreen.SecondScreenDriver.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.amazon.avod.StartApp;
import com.amazon.avod.playbackclient.PlaybackInitiator;
import com.amazon.messaging.common.discovery.tcomm.ATVCloudDevice;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.amazon.messaging.common.remotedevice.Route;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.catalogue.CatalogueServer;
import stubs.device.LoopbackNetwork;
import stubs.device.StandInDevice;
import stubs.device.StandInPlayer.State;

/**
 * In companion mode, picking this device in the companion's device picker stops the title on the device and plays it
 * in the app's player (the running companion takes the picker's intent).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {StartApp.BindingContext.class, StartApp.WifiLockShadow.class})
public class CompanionModeThisDeviceTest {
    @Test
    public void pickingThisDeviceStopsTheDeviceAndPlaysHere() throws Exception {
        LoopbackNetwork.isolate();
        final StandInDevice device = StandInDevice.fromCatalogue().start();
        try {
            startHomeAndFind(new RemoteDeviceKey(device.getDeviceId(), device.getDeviceTypeId()), Route.TCOMM);
            final Activity companion = pick(openDevicePicker("B00CAT0001", 1), ATVCloudDevice.class);
            assertTrue(StartApp.screen(), await(() -> device.getPlayer().getState() == State.PLAYING, 15000));

            view(companion, "SecondScreen").performClick();
            final int requests = CatalogueServer.getServiceRequests().size();
            assertSame("the companion on screen takes the intent", companion,
                    pick(awaitDevicePicker(2), WhisperLinkUtil::isLocalDevice, "this device"));
            final Activity player = startNextActivity();
            assertSame(PlaybackInitiator.getPlaybackActivity(), player.getClass());
            assertEquals("B00CAT0001", player.getIntent().getStringExtra("asin"));
            assertTrue(companion.isFinishing());
            assertEquals(State.STOPPED, device.getPlayer().getState());
            assertTrue("the player asks for the title's streams", await(() -> CatalogueServer.getServiceRequests()
                    .subList(requests, CatalogueServer.getServiceRequests().size()).stream()
                    .anyMatch(r -> r.startsWith("catalog/GetStreamingUrl") && r.contains("B00CAT0001")), 15000));
        } finally {
            device.stop();
        }
    }
}
