package com.amazon.whisperlink.services.android;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.amazon.avod.StartApp;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.SimpleFilter;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.device.LoopbackNetwork;
import stubs.device.StandInDevice;

/** The platform starts in the app and finds the stand-in device on the loopback network. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WhisperLinkPlatformTest {
    @Test
    public void thePlatformStartsAndDiscoversTheStandInDevice() throws Exception {
        LoopbackNetwork.isolate();
        final Application app = StartApp.startApp();
        final StandInDevice device = StandInDevice.fromCatalogue().start();
        try {
            LoopbackNetwork.bindPlatform(app);
            String found = null;
            for (int i = 0; i < 50 && found == null; i++, Thread.sleep(100)) {
                final Connection<Registrar.Iface, Registrar.Client> registrar = WhisperLinkUtil.getRegistrarConnection();
                for (final Device d : registrar.getClient().getKnownDevices(new SimpleFilter.ServiceIdFilter(StandInDevice.SID_PLAYBACK_CONTROL))) {
                    found = device.getDeviceId().equals(d.getUuid()) ? d.getFriendlyName() : found;
                }
                registrar.close();
            }
            assertEquals(device.getDeviceName(), found);
        } finally {
            device.stop();
        }
    }
}
