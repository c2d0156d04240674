/*
 * Variant of the TComm connection that acquires a device-to-device wakeup connection and sends
 * each message through its wakeup send call. connect() uses the same acquiring and acquired
 * bracketing as its parent, but keeps the returned WakeupConnection in its own field, which send()
 * uses. The connected flag and observer notifications still come from the parent's listener
 * classes, so isConnected() turns true only once the listener sees the connection open.
 */
package com.amazon.messaging.common.tcomm;

import amazon.communication.ConnectionAcquisitionFailedException;
import amazon.communication.MessageFactory;
import amazon.communication.MissingCredentialsException;
import amazon.communication.connection.IllegalConnectionStateException;
import amazon.communication.connection.TransmissionFailedException;
import amazon.communication.devicetodevice.DeviceToDeviceCommunicationManager;
import amazon.communication.devicetodevice.WakeupConnection;
import amazon.communication.identity.DeviceIdentity;

import android.content.Context;

import com.amazon.avod.util.DLog;
import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.messaging.common.exception.ConnectFailedException;
import com.amazon.messaging.common.exception.ConnectionException;
import com.amazon.messaging.common.exception.SendFailedException;
import com.google.common.base.Preconditions;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

/**
 * {@link TCommConnection} that sends its messages over a TComm wakeup connection.
 *
 */
public class TCommWakeupConnection extends TCommConnection {
    /**
     * This guard is separate from the parent's private one and serialises only this class's
     * connect().
     */
    private final Object mConnectionGuard = new Object();

    private final Context mContext;
    private final DeviceIdentity mDeviceIdentity;
    private final DeviceToDeviceCommunicationManager mCommunicationManager;
    /**
     * A second listener chain, distinct from the one the parent constructor built. Only this one
     * is passed to acquireWakeupConnection.
     */
    private final ConnectionAcquisitionAwareTCommConnectionListener mConnectionAcquisitionAwareTCommListener;

    private WakeupConnection mNativeWakeupConnection;

    /**
     * Constructs a TCommWakeupConnection.
     * @param deviceIdentity The identity of the device to which we want to connect.
     * @param communicationManager The manager used to acquire the wakeup connection.
     */
    public TCommWakeupConnection(@Nonnull final Context context, @Nonnull final DeviceIdentity deviceIdentity,
            @Nonnull final DeviceToDeviceCommunicationManager communicationManager) {
        // The parent builds its own manager and policy for the same identity with reconnect off.
        // This class's connect() and send() use the fields below instead.
        super(context, deviceIdentity, false);

        mContext = Preconditions.checkNotNull(context);
        mDeviceIdentity = Preconditions.checkNotNull(deviceIdentity);
        mCommunicationManager = Preconditions.checkNotNull(communicationManager);

        // The listener is an inner class of the parent bound to this object, so its open and close
        // callbacks update the inherited flag read by isConnected().
        mConnectionAcquisitionAwareTCommListener = new ConnectionAcquisitionAwareTCommConnectionListener(
                new TCommConnectionListener());
    }

    @Override
    public void connect() throws ConnectionException {
        synchronized (mConnectionGuard) {
            DLog.log("Acquiring connection");
            try {
                this.mConnectionAcquisitionAwareTCommListener.onAcquiringConnection();
                // The wakeup connection is returned directly and stored here, whereas the parent
                // learns its connection only from onOpened.
                this.mNativeWakeupConnection = mCommunicationManager.acquireWakeupConnection(mDeviceIdentity,
                        mConnectionAcquisitionAwareTCommListener);
                this.mConnectionAcquisitionAwareTCommListener.onAcquiredConnection();
            } catch (final ConnectionAcquisitionFailedException e) {
                throw new ConnectFailedException(e);
            } catch (final MissingCredentialsException e) {
                throw new ConnectFailedException(e);
            }
        }
    }

    @Override
    public void send(final byte[] data) throws SendFailedException {
        // get a reference to the native connection in case it is released during the scope of this send() method
        final WakeupConnection connectionToSendOn = this.mNativeWakeupConnection;
        // Requires both the inherited flag, set by onOpened, and a stored wakeup connection. In
        // this class the field is assigned only by connect() and never cleared.
        if (!this.isConnected() || null == connectionToSendOn) {
            throw new SendFailedException("not connected -- send not allowed");
        }

        final MetricsFactory metricsFactory = AndroidMetricsFactoryImpl.getInstance(this.mContext);
        final MetricEvent metricEvent = createConcurrentMetricEventToSend(metricsFactory);

        try {
            DLog.log("sending wakeup message via gateway");
            // Unlike the parent's sendMessage, this call also passes the application package name
            // string along with the message.
            connectionToSendOn.sendMessageWithWakeup(
                    MessageFactory.createMessage(ByteBuffer.wrap(data)),
                    905, metricEvent, "com.amazon.avod");
        } catch (final TransmissionFailedException e) {
            // Failures map to SendFailedException as in the parent, and the finally block still
            // records the metric.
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
}
