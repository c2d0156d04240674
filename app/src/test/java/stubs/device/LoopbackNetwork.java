package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.amazon.whisperlink.core.UdpExplorer;
import com.amazon.whisperlink.services.android.WhisperLinkPlatform;
import com.amazon.whisperlink.services.android.WhisperLinkPlatformListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

/** Test support: a discovery port of the test's own, and the platform bound in the app. */
public final class LoopbackNetwork {
    private LoopbackNetwork() {
    }

    /** Gives this test run a discovery port of its own, so devices of other runs on this host stay unseen. */
    public static void isolate() {
        System.setProperty(UdpExplorer.PORT_PROPERTY, String.valueOf(ThreadLocalRandom.current().nextInt(42000, 48000)));
    }

    /** Binds the platform as the app's components do and waits until it is connected. */
    public static void bindPlatform(final Context context) throws InterruptedException {
        final CountDownLatch connected = new CountDownLatch(1);
        WhisperLinkPlatform.bind(context, new WhisperLinkPlatformListener() {
            @Override public void onConnected() { connected.countDown(); }
            @Override public void onDisconnected() { }
            @Override public void onConnectFailed(final int reason) { }
            @Override public void onDisconnectFailed(final int reason) { }
        });
        for (int i = 0; i < 100 && connected.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            connected.await(50, TimeUnit.MILLISECONDS);
        }
        if (connected.getCount() > 0) {
            throw new IllegalStateException("The platform did not connect");
        }
    }
}
