package com.amazon.whisperlink.service.wifi.credshare.lib;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.amazon.avod.StartApp;
import com.amazon.whisperlink.prv.service.wifi.AuthMethod;
import com.amazon.whisperlink.prv.service.wifi.ChallengeError;
import com.amazon.whisperlink.prv.service.wifi.ChallengeParams;
import com.amazon.whisperlink.prv.service.wifi.WifiCredSharingMagic;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.device.LoopbackNetwork;
import stubs.device.StandInDevice;

/** Wi-Fi credential sharing: the manager answers the stand-in's challenge and gets its network; a wrong answer is refused. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WifiCredTransferManagerImplTest {
    @Test
    public void theManagerAnswersTheChallengeAndAWrongAnswerIsRefused() throws Exception {
        LoopbackNetwork.isolate();
        final Application app = StartApp.startApp();
        final StandInDevice device = StandInDevice.fromCatalogue().start();
        try {
            LoopbackNetwork.bindPlatform(app);
            final WifiCredTransferManagerImpl manager = new WifiCredTransferManagerImpl();
            final BlockingQueue<String> found = new LinkedBlockingQueue<>();
            manager.initialize(app, new WifiCredTransfer.WifiCredStateListener() {
                @Override public void deviceFound(final Device d) { found.add(d.getUuid()); }
                @Override public void deviceRemoved(final Device d) { }
                @Override public void discoveryComplete(final String explorer) { }
                @Override public void explorerAvailabilityChanged(final String explorer, final boolean available) { }
                @Override public void findComplete(final String explorer) { }
                @Override public void incomingWifiCredRequest(final Device d) { }
                @Override public void wifiStateChange(final boolean enabled) { }
            }, null);
            manager.start();
            assertEquals(device.getDeviceId(), found.poll(10, TimeUnit.SECONDS));
            final List<WifiCredSharingUtility.AddWifiNetworkResult> added =
                    manager.requestCredentials(WhisperLinkUtil.getDevice(device.getDeviceId()), false);
            assertEquals("StandInHome", added.get(0).ssid);
            manager.stop();

            final Description wifi = new Description();
            wifi.setSid(StandInDevice.SID_WIFI);
            wifi.setAccessLevel(AccessLevel.ALL.getValue());
            final Connection<WifiCredSharingMagic.Iface, WifiCredSharingMagic.Client> connection =
                    new Connection<>(WhisperLinkUtil.getDevice(device.getDeviceId()), wifi, new WifiCredSharingMagic.Client.Factory());
            final WifiCredSharingMagic.Iface client = connection.connect();
            final int session = client.startWifiCredshare("", AuthMethod.Manual);
            client.startChallenge(session, new ChallengeParams());
            assertEquals(ChallengeError.NONE.getValue(), client.getChallenge(session).errorCode);
            assertEquals(ChallengeError.MISMATCH.getValue(), client.getCredentials(session, "d3Jvbmc=").errorCode);
            connection.close();
        } finally {
            device.stop();
        }
    }
}
