/*
 * Brings up WhisperPlay messaging in stages. initialize() binds to the WhisperLink platform with a
 * listener, and when the platform reports connected, a one-time setup binds the messaging local
 * service and, on non-companion devices, the playback control local service. When the messaging
 * service connects, it is given the message handler and executor, and the registrar callback and
 * WPEN playback control servers are initialized and started. Each successful service connection
 * counts down a latch that callers obtain through getWhisperPlayInitializedLatch(). shutDown()
 * releases the platform and service bindings, using bound flags so it only releases what was
 * actually bound.
 */
package com.amazon.messaging.common.whisperplay;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.amazon.avod.threading.ThreadUtils;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.IncomingMessageHandler;
import com.amazon.messaging.common.discovery.whisperplay.WhisperPlayRegistrarCallbackServer;
import com.amazon.messaging.common.whisperplay.internal.service.WhisperPlayMessagingLocalService;
import com.amazon.messaging.common.whisperplay.internal.service.WhisperPlayPlaybackControlLocalService;
import com.amazon.messaging.common.whisperplay.internal.wpen.WPENPlaybackControlServer;
import com.amazon.whisperlink.services.android.WhisperLinkPlatform;
import com.amazon.whisperlink.services.android.WhisperLinkPlatformListener;
import com.google.common.base.Preconditions;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

import org.apache.thrift.TException;

public class WhisperPlayInitializer {

    /**
     * Number of services that get bound & initialized on primary devices.
     */
    private static final int PRIMARY_DEVICE_SERVICE_COUNT = 2;
    /**
     * Number of services that get bound & initialized on companion devices.
     */
    private static final int COMPANION_DEVICE_SERVICE_COUNT = 1;
    /**
     * Timeout, in seconds, for WhisperPlay initialization.
     */
    public static final int WHISPERPLAY_INIT_TIMEOUT_SECS = 5;

    /**
     * Must be the application context, as the constructor checks; every bindService and
     * unbindService call goes through it, so binding and unbinding use the same context.
     */
    private final Context mAppContext;
    private final WPENPlaybackControlServer mWPENPlaybackControlServer;
    private final WhisperPlayRegistrarCallbackServer mWhisperPlayRegistrarCallbackServer;
    private final IncomingMessageHandler mMessageHandler;
    private final ExecutorService mExecutorService;
    private final boolean mIsCompanionDevice;
    /**
     * Starts at 2 on a primary device (messaging plus playback control) or 1 on a companion
     * device. It reaches zero only after each expected service has connected and, for messaging,
     * both servers have started.
     */
    private final CountDownLatch mInitializedLatch;
    /**
     * Set at the end of initialize(). It makes a second initialize() throw and lets shutDown()
     * return early when initialize() never ran.
     */
    private final AtomicBoolean mHasRunInitialize;
    /**
     * Keeps later platform connected callbacks from repeating the service bindings.
     */
    private final AtomicBoolean mHasRunInitialSetup;

    private ServiceConnection mMessagingServiceConnection;
    private ServiceConnection mPlaybackControlServiceConnection;
    private WhisperLinkPlatformListener mWhisperLinkPlatformListener;

    /**
     * Each flag is set from a bind call's return value and cleared by the matching clean-up, so
     * shutDown() releases only what was bound.
     */
    private boolean mIsBoundToMessagingService;
    private boolean mIsBoundToPlaybackControlService;
    private boolean mIsBoundToWhisperLinkPlatform;

    public WhisperPlayInitializer(
            @Nonnull final Context appContext,
            @Nonnull final WPENPlaybackControlServer wpenPlaybackControlServer,
            @Nonnull final WhisperPlayRegistrarCallbackServer wpRegistrarCallbackServer,
            @Nonnull final IncomingMessageHandler messageHandler,
            @Nonnull final ExecutorService executorService,
            final boolean isCompanionDevice) {
        // Compares by identity, so an Activity or other non-application context fails with
        // IllegalArgumentException. A null appContext throws NullPointerException here, because
        // getApplicationContext() is called on it.
        Preconditions.checkArgument(appContext == appContext.getApplicationContext(),
                "Must use application context to construct this object.");
        this.mAppContext = appContext;
        this.mWPENPlaybackControlServer = Preconditions.checkNotNull(wpenPlaybackControlServer);
        this.mWhisperPlayRegistrarCallbackServer = Preconditions.checkNotNull(wpRegistrarCallbackServer);
        this.mMessageHandler = Preconditions.checkNotNull(messageHandler);
        this.mExecutorService = Preconditions.checkNotNull(executorService);
        this.mIsCompanionDevice = isCompanionDevice;

        // Example: isCompanionDevice true gives a count of 1, because only the messaging service
        // is bound. false gives 2, because doInitialSetup also binds playback control.
        final int latchCount = mIsCompanionDevice ? COMPANION_DEVICE_SERVICE_COUNT : PRIMARY_DEVICE_SERVICE_COUNT;
        this.mInitializedLatch = new CountDownLatch(latchCount);

        mHasRunInitialize = new AtomicBoolean(false);
        mHasRunInitialSetup = new AtomicBoolean(false);

    }

    /**
     * Binds to the WhisperLink platform. Must be called off the UI thread and only once.
     */
    public void initialize() {
        ThreadUtils.throwIfCalledFromUI();

        // The flag is only set after the bind attempt, whether that attempt succeeded or not.
        if (mHasRunInitialize.get()) {
            throw new IllegalStateException("Must not invoking initialize() more than one time");
        }

        // The listener must exist before bind, because bind receives this reference and shutDown
        // later unbinds with the same instance.
        setupWhisperLinkPlatformListener();
        mIsBoundToWhisperLinkPlatform = WhisperLinkPlatform.bind(mAppContext, mWhisperLinkPlatformListener);

        // A failed bind is only logged. initialize() still returns normally and marks itself as
        // run, and the flag stays false, so shutDown skips the platform unbind.
        if (!mIsBoundToWhisperLinkPlatform) {
            DLog.error("Could not bind to WhisperLink platform. All WhisperPlay APIs will crash or not work correctly.");
        }

        mHasRunInitialize.set(true);
    }

    public void shutDown() {
        ThreadUtils.throwIfCalledFromUI();

        if (!mHasRunInitialize.get()) {
            return;
        }

        // The platform is released first, then the services.
        if (mIsBoundToWhisperLinkPlatform) {
            DLog.log("Unbinding from WhisperLink platform");
            WhisperLinkPlatform.unbind(mWhisperLinkPlatformListener);
            // Drop the listener reference so it can be garbage collected.
            mWhisperLinkPlatformListener = null;
            mIsBoundToWhisperLinkPlatform = false;
        }

        // The clean-up helpers also run from the disconnect callbacks, which clear these flags, so
        // a service that already disconnected is not unbound a second time here.
        if (mIsBoundToMessagingService) {
            cleanUpMessagingServiceConnectionResources();
        }

        if (mIsBoundToPlaybackControlService) {
            cleanUpPlaybackControlServiceConnectionResources();
        }
    }

    /**
     * Waiting on this latch tells a caller when each expected service has connected. A
     * CountDownLatch cannot be reset, so it covers only the first initialization.
     */
    public CountDownLatch getWhisperPlayInitializedLatch() {
        return mInitializedLatch;
    }

    /**
     * Reached from the platform listener's connected callback.
     */
    private void onWhisperLinkPlatformConnected() {
        if (mHasRunInitialSetup.get() == false) {
            doInitialSetup();
            mHasRunInitialSetup.set(true);
        }
    }

    /**
     * Each connection object is built before its bindService call, because bindService takes that
     * object and the clean-up later unbinds with it.
     */
    private void doInitialSetup() {
        setupMessagingServiceConnection();
        bindToWhisperPlayMessagingService();

        if (!mIsCompanionDevice) {
            setupPlaybackControlServiceConnection();
            bindToWhisperPlayPlaybackControlService();
        }
    }

    private void setupMessagingServiceConnection() {
        mMessagingServiceConnection = new BackgroundServiceConnection(mExecutorService) {
            @Override
            public void backgroundOnServiceConnected(final ComponentName className, final IBinder service) {
                DLog.log("on MessagingService connected");

                // The cast holds because the service is bound in-process and returns its
                // LocalBinder.
                final WhisperPlayMessagingLocalService.LocalBinder localBinder =
                        (WhisperPlayMessagingLocalService.LocalBinder) service;
                final WhisperPlayMessagingLocalService msgLocalService = localBinder.getService();
                // The local service is initialized before the two servers are initialized and
                // started.
                msgLocalService.initialize(mMessageHandler, mExecutorService);

                mWhisperPlayRegistrarCallbackServer.initialize();
                mWPENPlaybackControlServer.initialize();

                // If either server fails to start, the callback returns before countDown, so the
                // latch does not get this count and waiters only see their timeout. A registrar
                // failure also skips starting the WPEN server.
                try {
                    mWhisperPlayRegistrarCallbackServer.start();
                } catch (final TException e) {
                    DLog.exception(e, "Failed to start RegistrarCallback server.");
                    return;
                }
                try {
                    mWPENPlaybackControlServer.start();
                } catch (final TException e) {
                    DLog.exception(e, "Failed to start WPEN server.");
                    return;
                }
                mInitializedLatch.countDown();
            }

            @Override
            public void backgroundOnServiceDisconnected(final ComponentName className) {
                DLog.log("on MessagingService disconnected");
                // Stops both servers and unbinds. Any count already made on the latch stays
                // counted.
                cleanUpMessagingServiceConnectionResources();
            }
        };
    }

    private void setupPlaybackControlServiceConnection() {
        // Playback control needs no setup here; its connection alone counts toward the latch.
        mPlaybackControlServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(final ComponentName className, final IBinder service) {
                DLog.log("on PlaybackControlService connected");
                mInitializedLatch.countDown();
            }

            @Override
            public void onServiceDisconnected(final ComponentName className) {
                DLog.log("on PlaybackControlService disconnected");
                cleanUpPlaybackControlServiceConnectionResources();
            }
        };
    }

    private void bindToWhisperPlayMessagingService() {
        DLog.log("Start binding to messaging service");
        final Intent intent = new Intent(mAppContext, WhisperPlayMessagingLocalService.class);
        // BIND_AUTO_CREATE creates the service if it is not running, so binding also starts it.
        final int flags = Context.BIND_AUTO_CREATE;
        // A false return means the system could not bind. The flag then stays false, so shutDown
        // skips unbinding.
        mIsBoundToMessagingService = mAppContext.bindService(intent, mMessagingServiceConnection, flags);
    }

    private void bindToWhisperPlayPlaybackControlService() {
        DLog.log("Start binding to playback control service");
        final Intent intent = new Intent(mAppContext, WhisperPlayPlaybackControlLocalService.class);
        final int flags = Context.BIND_AUTO_CREATE;
        mIsBoundToPlaybackControlService = mAppContext.bindService(intent, mPlaybackControlServiceConnection, flags);
    }

    private void setupWhisperLinkPlatformListener() {
        // Only the connected callback has behaviour: it starts the service setup. The disconnect
        // callbacks are empty, so losing the platform does not release the services here, and a
        // connect failure is only logged.
        mWhisperLinkPlatformListener = new BackgroundWhisperLinkPlatformListener(mExecutorService) {
            @Override
            public void backgroundOnDisconnected() {
            }

            @Override
            public void backgroundOnDisconnectFailed(final int errorCode) {
            }

            @Override
            public void backgroundOnConnected() {
                DLog.log("Connected to WhipserLinkPlatform!");
                onWhisperLinkPlatformConnected();
            }

            @Override
            public void backgroundOnConnectFailed(final int errorCode) {
                DLog.error("Could not bind to WhisperLink platform. All WhisperLink API will 1) be no-op; or 2) crash.");
            }
        };
    }

    private void cleanUpMessagingServiceConnectionResources() {
        DLog.log("Cleaning up messaging service connection");
        // The servers are stopped before the service is unbound, the reverse of the start order in
        // the connected callback.
        mWhisperPlayRegistrarCallbackServer.stop();
        mWPENPlaybackControlServer.stop();
        mAppContext.unbindService(mMessagingServiceConnection);
        // Drop the connection reference so it can be garbage collected.
        mMessagingServiceConnection = null;
        mIsBoundToMessagingService = false;
    }

    private void cleanUpPlaybackControlServiceConnectionResources() {
        DLog.log("Cleaning up playback control service connection");
        mAppContext.unbindService(mPlaybackControlServiceConnection);
        // Drop the connection reference so it can be garbage collected.
        mPlaybackControlServiceConnection = null;
        mIsBoundToPlaybackControlService = false;
    }
}
