/*
 * Builds one connection listener per remote device. When the connection comes up, the listener
 * exchanges status with that device on a background executor: it first pushes this side's last
 * known status, then asks the remote device for its own. A connected flag makes repeated onConnect
 * calls without an onDisconnect between them trigger only one exchange. The factory holds the
 * shared self device, executor and metrics manager, and each listener gets those plus its own
 * target device.
 */
package com.amazon.messaging.common.internal;

import com.amazon.avod.messaging.metrics.context.MetricsContextManager;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.ConnectionListener;
import com.amazon.messaging.common.MessageContext;
import com.amazon.messaging.common.exception.ConnectionException;
import com.amazon.messaging.common.remotedevice.RemoteDevice;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * Creates {@link ConnectionListener}s that send device status to the incoming remoteDevice as well as request the
 * latest status for the remoteDevice.
 */
public class GossipConnectionListenerFactory {
    private final RemoteDevice mSelfDevice;
    private final ExecutorService mExecutorService;
    private final MetricsContextManager mMetricsContextManager;

    /**
     * Constructor.
     *
     * @param selfDevice must not be <code>null</code>.
     * @param executorService to allow asynchronous invocations. Must not be <code>null</code>.
     * @param metricsContextManager {@link MetricsContextManager} to build MetricsContext.
     */
    public GossipConnectionListenerFactory(@Nonnull final RemoteDevice selfDevice,
            @Nonnull final ExecutorService executorService,
            @Nonnull final MetricsContextManager metricsContextManager) {
        mSelfDevice = Preconditions.checkNotNull(selfDevice);
        mExecutorService = Preconditions.checkNotNull(executorService);
        mMetricsContextManager = Preconditions.checkNotNull(metricsContextManager);
    }

    /**
     * Creates a new {@link ConnectionListener} that does gossip to remoteDevice.
     *
     * @param remoteDevice the remote device to gossip about
     * @return never <code>null</code>
     */
    @Nonnull
    public ConnectionListener newGossipConnectionListener(@Nonnull final RemoteDevice remoteDevice) {
        Preconditions.checkNotNull(remoteDevice);
        // Each call makes a separate listener with its own flag, so two listeners added for the
        // same connection would each run an exchange.
        return new GossipConnectionListener(mSelfDevice, mExecutorService, mMetricsContextManager, remoteDevice);
    }

    private static class GossipConnectionListener implements ConnectionListener {
        /**
         * Starts false, so the first onConnect always schedules an exchange.
         */
        private final AtomicBoolean mIsConnected = new AtomicBoolean(false);
        private final RemoteDevice mSelfDevice;
        private final ExecutorService mExecutorService;
        private final MetricsContextManager mMetricsContextManager;
        private final RemoteDevice mRemoteDevice;

        /**
         * Construct a new instance.
         *
         * @param selfDevice must not be <code>null</code>.
         * @param executorService to allow asynchronous invocations
         * @param metricsContextManager creates {@link com.amazon.messaging.common.MessageContext} for gossiping
         * @param remoteDevice never <code>null</code>
         */
        private GossipConnectionListener(@Nonnull final RemoteDevice selfDevice,
                                 @Nonnull final ExecutorService executorService,
                                 @Nonnull final MetricsContextManager metricsContextManager,
                                 @Nonnull final RemoteDevice remoteDevice) {
            mSelfDevice = Preconditions.checkNotNull(selfDevice);
            mExecutorService = Preconditions.checkNotNull(executorService);
            mMetricsContextManager = Preconditions.checkNotNull(metricsContextManager);
            mRemoteDevice = Preconditions.checkNotNull(remoteDevice);
        }

        @Override
        public void onConnect(final Connection connection) {
            // getAndSet checks and marks in one atomic step, so of two concurrent onConnect calls
            // only the one that saw false schedules work. For example, the calls onConnect,
            // onConnect, onDisconnect, onConnect run the exchange twice.
            if (mIsConnected.getAndSet(true)) {
                DLog.logf("already connected on connection %s, don't need to do gossip again", connection);
            } else {
                // The exchange runs off the notifying thread. With a BaseConnection, the network
                // sends therefore do not run inside notify, which holds that connection's lock
                // while it calls listeners.
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        doGossip(mRemoteDevice);
                    }
                });
            }
        }

        @Override
        public void onDisconnect(final Connection connection) {
            // Clearing the flag lets the next onConnect run a fresh exchange.
            mIsConnected.set(false);
        }

        private void doGossip(final RemoteDevice remoteDevice) {
            DLog.logf("Doing gossip because we just connect to this device (%s)", remoteDevice);
            final RemoteDeviceKey remoteDeviceKey = remoteDevice.getDeviceKey();

            try {
                // Each message gets its own freshly built outgoing context. The two sends are in
                // separate try blocks, so a failed consumeStatus still lets requestStatus be
                // tried. Connection errors are logged and not rethrown, so the executor task ends
                // normally. Runtime exceptions are not caught.
                final MessageContext consumeStatusMessageContext =
                    mMetricsContextManager.newMetricsContextBuilderForDevice(remoteDeviceKey,
                            MetricsContextManager.MessageDirection.OUTGOING).build();
                // If the self device has accepted no event yet, this pushes its initial
                // placeholder status.
                remoteDevice.consumeStatus(mSelfDevice.getLastKnownStatus(), consumeStatusMessageContext);
            } catch (final ConnectionException connEx) {
                DLog.exception(connEx, "Exception when invoking device.consumeStatus()");
            }

            try {
                final MessageContext requestStatusMessageContext =
                    mMetricsContextManager.newMetricsContextBuilderForDevice(remoteDeviceKey,
                            MetricsContextManager.MessageDirection.OUTGOING).build();
                remoteDevice.requestStatus(requestStatusMessageContext);
            } catch (final ConnectionException connEx) {
                DLog.exception(connEx, "Exception when invoking device.requestStatus()");
            }
            DLog.logf("Gossip done with device (%s)", remoteDevice);
        }
    }
}
