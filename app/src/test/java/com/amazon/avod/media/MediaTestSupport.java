package com.amazon.avod.media;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.FrameLayout;

import amazon.android.di.AsyncDependencyInjectingApplication;

import com.amazon.avod.config.HttpClientConfig;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackEventListener;
import com.amazon.avod.playback.PlaybackStateEventListener;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

import stubs.catalogue.CatalogueServer;

/**
 * Runs the media jobs the way the app does: the catalogue server, then the manifest's Application
 * (with its media system), and records what the players report. Test classes that use it start
 * the app lazily ({@code @LazyApplication(ON)}) and install {@link NamedWifiLock}.
 */
public final class MediaTestSupport {
    /** What the players reported, in order: "prepared", "start", "pause", "seekStart 4000", ... */
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    /**
     * Robolectric makes Wi-Fi locks without the binder their {@code toString} reads, and the app
     * logs the lock it takes for streaming.
     */
    @Implements(WifiManager.WifiLock.class)
    public static class NamedWifiLock extends ShadowWifiManager.ShadowWifiLock {
        @Override
        @Implementation
        public String toString() {
            return "WifiLock";
        }
    }

    private MediaTestSupport() {
    }

    /**
     * Starts the catalogue server and the app, and waits until the app's media system is up. No
     * activity is on screen, so the app counts as in the background, where it throttles downloads
     * while the screen is on: the screen is turned off.
     */
    public static MediaSystem startApp() throws Exception {
        final String serverUrl = CatalogueServer.start();
        final Application app = RuntimeEnvironment.getApplication();
        HttpClientConfig.getInstance().setServerUrl(serverUrl);
        ((AsyncDependencyInjectingApplication) app).waitUntilAfterInjection();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        return MediaSystem.getInstance();
    }

    /** @return where a player renders: a view of the app's own. */
    public static VideoRenderingSettings newRenderingSettings() {
        return new VideoRenderingSettings(new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    /** Records the player's playback and state events in {@link #EVENTS}. */
    public static void record(final VideoPlayer player) {
        player.addListener(new PlaybackEventListener() {
            @Override
            public void onPrepared(final PlaybackDataSource dataSource) {
                EVENTS.add("prepared");
            }

            @Override
            public void onCompletion() {
                EVENTS.add("completed");
            }

            @Override
            public void onError(final MediaErrorCode errorCode) {
                EVENTS.add("error " + errorCode);
            }

            @Override
            public void onTerminated() {
                EVENTS.add("terminated");
            }
        });
        player.addListener(new PlaybackStateEventListener() {
            @Override
            public void onStart(final PlaybackEventContext context) {
                EVENTS.add("start");
            }

            @Override
            public void onStop(final PlaybackEventContext context) {
                EVENTS.add("stop");
            }

            @Override
            public void onResume(final PlaybackEventContext context) {
                EVENTS.add("resume");
            }

            @Override
            public void onPause(final PlaybackEventContext context) {
                EVENTS.add("pause");
            }

            @Override
            public void onSeekStart(final TimeSpan target, final PlaybackEventContext context) {
                EVENTS.add("seekStart " + target.getTotalMilliseconds());
            }

            @Override
            public void onSeekEnd(final PlaybackEventContext context) {
                EVENTS.add("seekEnd");
            }
        });
    }

    /** Waits until {@link #EVENTS} holds the event, or fails. */
    public static void awaitEvent(final String event) {
        await(() -> EVENTS.contains(event), "no " + event + " in " + EVENTS);
    }

    /** Lets the app's main thread run while waiting up to 30 seconds for the condition, or fails. */
    public static void await(final BooleanSupplier condition, final String failure) {
        final long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            pass(Duration.ofMillis(20));
        }
        assertTrue(failure, condition.getAsBoolean());
    }

    /** Lets the time pass, the app's main thread running meanwhile. */
    public static void pass(final Duration time) {
        final long end = System.nanoTime() + time.toNanos();
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
