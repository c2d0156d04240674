/*
 * Wraps a TComm connection to one endpoint behind the BaseConnection contract. connect() asks the
 * communication manager to acquire a connection, and the result arrives through a listener chain
 * rather than as a return value. Callbacks pass through
 * ConnectionAcquisitionAwareTCommConnectionListener, which holds back an onOpened that fires
 * mid-acquisition, into TCommConnectionListener, which stores the native connection, sets the
 * shared connected flag and notifies observers with CONNECTED or DISCONNECTED. send() works only
 * after that open callback has set both the flag and the native connection, and records one metric
 * event per attempt. release() clears the flag and releases the native connection if one is held.
 */
package com.amazon.messaging.common.tcomm;

import amazon.communication.CommunicationFactory;
import amazon.communication.CommunicationManager;
import amazon.communication.ConnectionAcquisitionFailedException;
import amazon.communication.MessageFactory;
import amazon.communication.MissingCredentialsException;
import amazon.communication.connection.Connection;
import amazon.communication.connection.ConnectionClosedDetails;
import amazon.communication.connection.IllegalConnectionStateException;
import amazon.communication.connection.KeepAlive;
import amazon.communication.connection.Policy;
import amazon.communication.connection.Purpose;
import amazon.communication.connection.TransmissionFailedException;
import amazon.communication.identity.EndpointIdentity;

import android.content.Context;

import com.amazon.avod.util.DLog;
import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.messaging.common.exception.ConnectFailedException;
import com.amazon.messaging.common.exception.ConnectionException;
import com.amazon.messaging.common.exception.SendFailedException;
import com.amazon.messaging.common.internal.BaseConnection;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Implementation of {@link BaseConnection} that uses TComm for communication.
 *
 */
public class TCommConnection extends BaseConnection {
    /**
     * Serialises connect() calls so that only one acquisition at a time runs between the
     * listener's onAcquiringConnection and onAcquiredConnection markers.
     */
    private final Object mConnectionGuard = new Object();
    /**
     * Read by isConnected() and send(). It is set true only in TCommConnectionListener.onOpened
     * and false in onClosed and release(), so it changes on callback threads without locking.
     */
    private final AtomicBoolean mIsConnected;

    private final Context mContext;
    private final Policy mConnectionPolicy;
    private final EndpointIdentity mEndpointIdentity;
    private final CommunicationManager mCommunicationManager;
    private final ConnectionAcquisitionAwareTCommConnectionListener mConnectionAcquisitionAwareTCommListener;

    /**
     * Written by the listener's onOpened and cleared in onClosed when the connection is released.
     * It is neither volatile nor guarded, so send() copies it to a local before checking it.
     */
    private Connection mNativeConnection;

    /**
     * This is package-private so it can be used by unit tests
     */
    @VisibleForTesting
    TCommConnection(@Nonnull final Context context, @Nonnull final EndpointIdentity endPointIdentity,
            @Nonnull final CommunicationManager communicationManager, @Nonnull final Policy connectionPolicy) {

        mContext = Preconditions.checkNotNull(context);
        mEndpointIdentity = Preconditions.checkNotNull(endPointIdentity);
        mCommunicationManager = Preconditions.checkNotNull(communicationManager);
        mConnectionPolicy = Preconditions.checkNotNull(connectionPolicy);

        // TCommConnectionListener is a non-static inner class, so its callbacks update this
        // instance's flag and native connection.
        mConnectionAcquisitionAwareTCommListener = new ConnectionAcquisitionAwareTCommConnectionListener(
                new TCommConnectionListener());

        mIsConnected = new AtomicBoolean(false);
    }

    /**
     * Constructs a TCommConnection.
     * @param endpointIdentity The identity of the endpoint to which we want to connect.
     * @param reconnectOnFailure Whether the acquired connection should reconnect on failure.
     */
    public TCommConnection(@Nonnull final Context context, @Nonnull final EndpointIdentity endpointIdentity,
            final boolean reconnectOnFailure) {
        // Builds a fixed policy with static keep-alive, no low-latency requirement, anonymous
        // credentials allowed and no clear text. Only reconnect-on-failure is chosen by the
        // caller.
        this(context, endpointIdentity, CommunicationFactory.getCommunicationManager(context),
                new Policy.Builder().setReconnectOnFailure(reconnectOnFailure).setKeepAlive(KeepAlive.STATIC)
                        .setPurpose(new Purpose("PeerToPeerDeviceMessaging"))
                        .setIsLowLatencyNecessary(false).setIsAnonymousCredentialsAllowed(true).setIsClearText(false)
                        .build());
    }

    @Override
    public void connect() throws ConnectionException {
        synchronized (this.mConnectionGuard) {
            DLog.log("Acquiring connection");
            try {
                // Marking acquisition as in progress before the call means an onOpened fired from
                // inside acquireConnection is deferred instead of reaching the inner listener
                // early.
                this.mConnectionAcquisitionAwareTCommListener.onAcquiringConnection();
                this.mCommunicationManager.acquireConnection(this.mEndpointIdentity, this.mConnectionPolicy,
                        this.mConnectionAcquisitionAwareTCommListener);
                // Forwards any deferred onOpened. If acquisition throws, this line is skipped and
                // the listener keeps deferring onOpened until a later connect() reaches it.
                this.mConnectionAcquisitionAwareTCommListener.onAcquiredConnection();
            } catch (final ConnectionAcquisitionFailedException e) {
                // Both checked acquisition failures are wrapped in the same
                // ConnectFailedException, so callers handle one type.
                throw new ConnectFailedException(e);
            } catch (final MissingCredentialsException e) {
                throw new ConnectFailedException(e);
            }
        }
    }

    @Override
    public boolean isConnected() {
        return this.mIsConnected.get();
    }

    @Override
    public void send(final byte[] data) throws SendFailedException {
        // get a reference to the native connection in case it is released during the scope of this send() method
        final Connection connectionToSendOn = this.mNativeConnection;
        // Rejects the send unless the open callback has both stored a connection and set the flag.
        // onClosed with details code 2 clears the flag but keeps the field, and this check still
        // refuses that case.
        if (!this.mIsConnected.get() || null == connectionToSendOn) {
            throw new SendFailedException("not connected -- send not allowed");
        }

        final MetricsFactory metricsFactory = AndroidMetricsFactoryImpl.getInstance(this.mContext);
        // Each send gets its own event tagged with a fresh random SendId, so records of concurrent
        // sends stay distinct.
        final MetricEvent metricEvent = createConcurrentMetricEventToSend(metricsFactory);

        try {
            DLog.log("sending message via gateway");
            // ByteBuffer.wrap shares the caller's array rather than copying it.
            connectionToSendOn.sendMessage(
                    MessageFactory.createMessage(ByteBuffer.wrap(data)),
                    905, metricEvent);
        } catch (final TransmissionFailedException e) {
            // All three transport failures surface as SendFailedException, and the finally block
            // still records the metric event for failed sends.
            throw new SendFailedException(e);
        } catch (final IllegalConnectionStateException e) {
            throw new SendFailedException(e);
        } catch (final MissingCredentialsException e) {
            throw new SendFailedException(e);
        } finally {
            // Record the send metric
            metricsFactory.record(metricEvent);
        }
    }

    /**
     * Creates a ConcurrentMetricEvent for the TCommConnectionSend namespace.
     * @param metricsFactory MetricsFactory to use.
     * @return A Metric Event that can be passed to a TComm method that takes a
     * ConcurrentMetricEvent for metric recording.
     */
    @Nonnull
    protected MetricEvent createConcurrentMetricEventToSend(@Nonnull final MetricsFactory metricsFactory) {
        // The event uses the program and source constants declared at the end of the class.
        final MetricEvent metricEvent = metricsFactory.createConcurrentMetricEvent(PROGRAM_NAME, SOURCE_NAME);
        metricEvent.addString(SEND_ID_NAME, UUID.randomUUID().toString());
        return metricEvent;
    }

    @Override
    public void release() {
        // Clearing the flag first makes concurrent send() calls fail fast before the native
        // connection is released.
        this.mIsConnected.set(false);
        super.release();
        // The field is null if no connection ever opened or if onClosed already released it.
        if (null != this.mNativeConnection) {
            this.mNativeConnection.release();
        }
    }

    /**
     * This class is a proxy to the 'inner' {@link Connection.ConnectionListener} provided at construction which
     * defers an 'onOpened' event that arrives while the associated connection acquisition is still in progress
     * (between onAcquiringConnection() and onAcquiredConnection()) until onAcquiredConnection() is invoked.
     */
    @ThreadSafe
    protected static class ConnectionAcquisitionAwareTCommConnectionListener implements Connection.ConnectionListener {

        private final Connection.ConnectionListener mInnerListener;
        /**
         * Set without the lock by onAcquiringConnection and cleared under the monitor by
         * onAcquiredConnection. onOpened reads it under the monitor to decide whether to defer.
         */
        private boolean mIsAcquiringConnection = false;
        /**
         * Holds at most one deferred connection, so a second onOpened during the same acquisition
         * overwrites the first.
         */
        private Connection mDeferredConnection = null;

        /**
         * Constructs an instance of this class that decorates the provided 'innerListener'.
         * @param innerListener The listener that this class instance is to decorate.
         */
        public ConnectionAcquisitionAwareTCommConnectionListener(
                @Nonnull final Connection.ConnectionListener innerListener) {
            super();

            this.mInnerListener = Preconditions.checkNotNull(innerListener);
        }

        @Override
        public void onClosed(final Connection connection, final ConnectionClosedDetails connectionClosedDetails) {
            // Close events are forwarded at once and are never deferred, even during acquisition.
            this.mInnerListener.onClosed(connection, connectionClosedDetails);
        }

        @Override
        public void onOpened(final Connection connection) {
            synchronized (this) {
                if (this.mIsAcquiringConnection) {
                    DLog.log("ConnectionListener.onOpened() was called while the associated connection " +
                            "was still being acquired! Deferring this call until then.");
                    this.mDeferredConnection = connection;
                    return;
                }
            }

            // Forwarded outside the monitor so the inner listener's work does not hold this lock.
            this.mInnerListener.onOpened(connection);
        }

        @edu.umd.cs.findbugs.annotations.SuppressWarnings(
                value = "IS2_INCONSISTENT_SYNC",
                justification = "There is no need to synchronize this method since it does not affect the joint state of the" +
                        "'mIsAcquiringConnection' and the 'mDeferredConnection' members (the key variables inherent to the" +
                        "consistency of this class)")
        public void onAcquiringConnection() {
            this.mIsAcquiringConnection = true;
        }

        /**
         * Runs the deferred onOpened while holding this monitor. An onOpened arriving at the same
         * moment waits, then sees acquisition finished and is forwarded directly.
         */
        public synchronized void onAcquiredConnection() {
            this.mIsAcquiringConnection = false;
            if (null != this.mDeferredConnection) {
                this.mInnerListener.onOpened(this.mDeferredConnection);
                this.mDeferredConnection = null;
            }
        }
    }

    /**
     * Listener for TComm Connection events.
     */
    protected class TCommConnectionListener implements Connection.ConnectionListener {

        @Override
        public void onClosed(final Connection connection, final ConnectionClosedDetails connectionClosedDetails) {
            DLog.logf("Connection Closed (closeCode = %s, reason = %s)", connectionClosedDetails.getDetailsCode(),
                    connectionClosedDetails.getMessage());
            // The flag is cleared before observers are notified, so anything they check sees the
            // disconnected state.
            TCommConnection.this.mIsConnected.set(false);

            try {
                // notify of disconnect
                TCommConnection.this.notify(
                        com.amazon.messaging.common.internal.Connection.ConnectionStatus.DISCONNECTED);
            } finally {
                // Placing this in finally makes the release happen even if a DISCONNECTED observer
                // throws.
                if (shouldReleaseClosedConnection(connectionClosedDetails)) {
                    connection.release();
                    // Nulling the field after release makes later send() calls refuse with "not
                    // connected" instead of using a released connection.
                    TCommConnection.this.mNativeConnection = null;
                }
            }
        }

        private boolean shouldReleaseClosedConnection(final ConnectionClosedDetails connectionClosedDetails) {
            // Connections closed with details code 2 are left alone rather than released here.
            return 2 != connectionClosedDetails.getDetailsCode();
        }

        @Override
        public void onOpened(final Connection connection) {
            DLog.log("Connection Opened");
            // The connection is stored before the AtomicBoolean write, so a send() that reads the
            // flag as true also sees this assignment.
            TCommConnection.this.mNativeConnection = connection;
            TCommConnection.this.mIsConnected.set(true);

            // notify of connect
            TCommConnection.this.notify(com.amazon.messaging.common.internal.Connection.ConnectionStatus.CONNECTED);
        }
    }

    /**
     * Name the metric program, the source and the per-send id key used by
     * createConcurrentMetricEventToSend.
     */
    private static final String PROGRAM_NAME = "AVOD";
    private static final String SOURCE_NAME = "TCommConnectionSend";
    private static final String SEND_ID_NAME = "SendId";
}
