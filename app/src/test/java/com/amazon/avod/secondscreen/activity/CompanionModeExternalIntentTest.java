package com.amazon.avod.secondscreen.activity;

import static com.amazon.avod.secondscreen.SecondScreenDriver.await;
import static com.amazon.avod.secondscreen.SecondScreenDriver.start;
import static com.amazon.avod.secondscreen.SecondScreenDriver.startHomeAndFind;
import static com.amazon.avod.secondscreen.SecondScreenDriver.text;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.amazon.avod.StartApp;
import com.amazon.avod.secondscreen.IntentKey;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.amazon.messaging.common.remotedevice.Route;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.device.LoopbackNetwork;
import stubs.device.StandInDevice;

/**
 * Companion mode joins the playback a device already runs, from another app's intent (the device's key as
 * RemoteDeviceId and RemoteDeviceTypeId) and from the discovery platform's control intent (its uuid and player status).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class CompanionModeExternalIntentTest {
    @Test
    public void externalAndControlIntentsOpenCompanionModeOnThePlayingDevice() throws Exception {
        LoopbackNetwork.isolate();
        final StandInDevice device = StandInDevice.fromCatalogue().start();
        try {
            final Application app = startHomeAndFind(new RemoteDeviceKey(device.getDeviceId(), device.getDeviceTypeId()), Route.TCOMM);
            device.getPlayer().start("B00CAT0001", 600000);

            final Activity joined = start(new Intent().setClassName(app, CompanionModeActivity.class.getName())
                    .putExtra(IntentKey.REMOTE_DEVICE_ID.getName(), device.getDeviceId())
                    .putExtra(IntentKey.REMOTE_DEVICE_TYPE_ID.getName(), device.getDeviceTypeId())
                    .putExtra("asin", "B00CAT0001")
                    .putExtra("Timecode", device.getPlayer().getPositionMillis())
                    .putExtra(IntentKey.LAUNCH_MODE.getName(), "joinSession"));
            assertTrue(StartApp.screen(), await(() -> showsDevicePosition(joined), 20000));
            joined.finish();

            final Activity controlled = start(new Intent("com.amazon.whisperlink.intent.action.CONTROL")
                    .setClassName(app, CompanionModeActivity.class.getName())
                    .putExtra("uuid", device.getWhisperLinkDevice().getUuid())
                    .putExtra("player_status", new JSONObject().put("statusEvent", device.getPlayer().getStatus()).toString()));
            assertTrue(StartApp.screen(), await(() -> showsDevicePosition(controlled), 20000));
        } finally {
            device.stop();
        }
    }

    /** Whether the screen shows the title's length and a position past the ten minutes the device started at. */
    private static boolean showsDevicePosition(final Activity companion) {
        final String current = text(companion, "VideoTimeCurrent");
        return "01:52:00".equals(text(companion, "VideoTimeTotal")) && current != null && current.compareTo("00:10:00") >= 0;
    }
}
