package com.amazon.whisperlink.android.listener;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.amazon.avod.StartApp;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.device.LoopbackNetwork;

/** The platform's internet channel follows the device's connectivity broadcasts. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NetworkStateChangeListenerTest {
    @Test
    public void theInternetChannelFollowsConnectivity() throws Exception {
        LoopbackNetwork.isolate();
        final Context context = StartApp.startApp();
        LoopbackNetwork.bindPlatform(context);
        final TExternalCommunicationChannelFactory inet = PlatformManager.getPlatform().getExternalChannel("inet");
        final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);

        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(waitFor(inet, true));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        assertFalse(waitFor(inet, false));
    }

    private static boolean waitFor(final TExternalCommunicationChannelFactory channel, final boolean ready) throws InterruptedException {
        for (int i = 0; i < 50 && channel.isChannelReady() != ready; i++, Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return channel.isChannelReady();
    }
}
