package com.amazon.messaging.common.whisperplay.internal.service;

import static com.amazon.avod.secondscreen.SecondScreenDriver.await;
import static com.amazon.avod.secondscreen.SecondScreenDriver.startHomeAndFind;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.avod.StartApp;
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
 * The app's own WhisperPlay messaging service answers the stand-in device acting as a remote controller of this
 * device. (The playback control service is bound on primary screens only: see WhisperPlayPrimaryScreenTest.)
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = StartApp.BindingContext.class)
public class WhisperPlayLocalServicesTest {
    @Test
    public void theMessagingServiceAnswersARemoteController() throws Exception {
        LoopbackNetwork.isolate();
        final StandInDevice device = StandInDevice.fromCatalogue().start();
        try {
            startHomeAndFind(new RemoteDeviceKey(device.getDeviceId(),
                    String.valueOf(device.getWhisperLinkDevice().getDeviceType())), Route.WHISPERPLAY);
            final String self = WhisperLinkUtil.getLocalDeviceUUID();

            // The app greets a device it connects to with its status and a status request; then the device asks.
            assertTrue(await(() -> device.getCommands().contains("WHISPERPLAY:getStatus"), 10000));
            final int answers = count(device, "WHISPERPLAY:setStatus");
            device.sendMessage(self, new JSONObject().put("name", "getStatus"));
            assertTrue(device.getCommands().toString(), await(() -> count(device, "WHISPERPLAY:setStatus") > answers, 10000));
            assertEquals("idle", device.getLastStatusReceived().getString("name"));

            device.sendMessage(self, new JSONObject().put("name", "requestSequenceNumber").put("requestId", "r1"));
            assertTrue(device.getCommands().toString(), await(() -> device.getCommands().contains("WHISPERPLAY:consumeSequenceNumber"), 10000));
        } finally {
            device.stop();
        }
    }

    private static int count(final StandInDevice device, final String command) {
        return (int) device.getCommands().stream().filter(command::equals).count();
    }
}
