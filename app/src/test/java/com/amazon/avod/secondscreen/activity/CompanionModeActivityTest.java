package com.amazon.avod.secondscreen.activity;

import static com.amazon.avod.secondscreen.SecondScreenDriver.await;
import static com.amazon.avod.secondscreen.SecondScreenDriver.openDevicePicker;
import static com.amazon.avod.secondscreen.SecondScreenDriver.pick;
import static com.amazon.avod.secondscreen.SecondScreenDriver.pump;
import static com.amazon.avod.StartApp.startAppOnWifi;
import static com.amazon.avod.secondscreen.SecondScreenDriver.text;
import static com.amazon.avod.secondscreen.SecondScreenDriver.view;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.amazon.avod.StartApp;
import com.amazon.messaging.common.discovery.tcomm.ATVCloudDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.device.LoopbackNetwork;
import stubs.device.StandInDevice;
import stubs.device.StandInPlayer.State;

/**
 * Sending a title to the device the cloud lists (away from this network, so over TComm) opens companion mode, which
 * shows the device's playback and controls it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class CompanionModeActivityTest {
    @Test
    public void companionModeShowsAndControlsThePlaybackOnTheDevice() throws Exception {
        LoopbackNetwork.isolate();
        final StandInDevice device = StandInDevice.fromCatalogue().startOnCloudOnly();
        try {
            startAppOnWifi();
            final Activity companion = pick(openDevicePicker("B00CAT0001", 1), ATVCloudDevice.class);
            assertTrue(companion instanceof CompanionModeActivity);
            assertTrue(device.getCommands().toString(), await(() -> device.getCommands().contains("TCOMM:start"), 15000));
            assertTrue(StartApp.screen(), await(() -> device.getPlayer().getState() == State.PLAYING
                    && "01:52:00".equals(text(companion, "VideoTimeTotal")), 15000));
            final String before = text(companion, "VideoTimeCurrent");
            pump(2500);
            assertNotEquals("the position advances", before, text(companion, "VideoTimeCurrent"));

            view(companion, "VideoPlayPause").performClick();
            assertTrue("paused", await(() -> device.getPlayer().getState() == State.PAUSED, 10000));
            view(companion, "VideoPlayPause").performClick();
            assertTrue("resumed", await(() -> device.getPlayer().getState() == State.PLAYING, 10000));
            final long position = device.getPlayer().getPositionMillis();
            view(companion, "VideoStepForward").performClick();
            assertTrue("sought", await(() -> device.getCommands().contains("TCOMM:seek")
                    && device.getPlayer().getState() == State.PLAYING && device.getPlayer().getPositionMillis() >= position + 5000, 10000));

            device.getPlayer().stop();
            assertTrue("closes when the device stops", await(companion::isFinishing, 10000));
        } finally {
            device.stop();
        }
    }
}
