package com.amazon.whisperlink.services.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.avod.StartApp;
import com.amazon.messaging.common.whisperplay.internal.service.WhisperPlayMessagingLocalService;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.device.LoopbackNetwork;
import stubs.device.StandInDevice;

/** The app's WhisperPlay messaging service, a DefaultAndroidWhisperPlayService, is served to the network once created. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DefaultAndroidWhisperPlayServiceTest {
    @Test
    public void theServiceIsRegisteredAndReachableFromAnotherDevice() throws Exception {
        LoopbackNetwork.isolate();
        StartApp.startApp();
        final StandInDevice device = StandInDevice.fromCatalogue().start();
        try {
            Robolectric.buildService(WhisperPlayMessagingLocalService.class).create().get()
                    .initialize((message, sender) -> { }, Executors.newSingleThreadExecutor());
            final List<String> sids = new ArrayList<>();
            Exception lastFailure = null;
            for (int i = 0; i < 50; i++, Thread.sleep(100)) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    device.sendMessage(WhisperLinkUtil.getLocalDeviceUUID(), new JSONObject().put("name", "getStatus"));
                    lastFailure = null;
                    break;
                } catch (final Exception e) {
                    lastFailure = e;
                }
            }
            assertTrue("reachable: " + lastFailure, lastFailure == null);
            final Connection<Registrar.Iface, Registrar.Client> registrar = WhisperLinkUtil.getRegistrarConnection();
            for (final Description d : registrar.getClient().getServicesByDevice(WhisperLinkUtil.getLocalDevice(false))) {
                sids.add(d.getSid());
            }
            registrar.close();
            assertTrue(sids.toString(), sids.contains(StandInDevice.SID_MESSAGING));
        } finally {
            device.stop();
        }
    }
}
