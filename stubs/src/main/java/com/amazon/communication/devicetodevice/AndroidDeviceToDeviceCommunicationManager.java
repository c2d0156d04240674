// Stand-in for TComm (amazon.communication), the cloud device-messaging service of another product, which
// cannot be had. Only the members the app calls; messages travel in this process through
// com.amazon.communication.LoopbackGateway.
package com.amazon.communication.devicetodevice;

import amazon.communication.CommunicationManager;
import amazon.communication.ConnectionAcquisitionFailedException;
import amazon.communication.Message;
import amazon.communication.MissingCredentialsException;
import amazon.communication.connection.Connection;
import amazon.communication.connection.IllegalConnectionStateException;
import amazon.communication.connection.Policy;
import amazon.communication.connection.Purpose;
import amazon.communication.connection.TransmissionFailedException;
import amazon.communication.devicetodevice.DeviceToDeviceCommunicationManager;
import amazon.communication.devicetodevice.WakeupConnection;
import amazon.communication.identity.DeviceIdentity;

import android.content.Context;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;
import com.dp.framework.HexStreamCodec;

/**
 * Opens connections to other devices through the {@link CommunicationManager} it is given. A message sent with
 * wake-up is delivered like any other: waking the app on the device is the device's part.
 */
public class AndroidDeviceToDeviceCommunicationManager implements DeviceToDeviceCommunicationManager {
    private final Context mContext;
    private final String mDeviceTypeDsn;
    private final MetricsFactory mMetricsFactory;
    private final HexStreamCodec mCodec;
    private volatile CommunicationManager mCommunicationManager;

    public AndroidDeviceToDeviceCommunicationManager(final Context context, final String deviceTypeDsn,
            final MetricsFactory metricsFactory, final HexStreamCodec codec) {
        mContext = context;
        mDeviceTypeDsn = deviceTypeDsn;
        mMetricsFactory = metricsFactory;
        mCodec = codec;
    }

    public void setCommunicationManager(final CommunicationManager communicationManager) {
        mCommunicationManager = communicationManager;
    }

    @Override
    public WakeupConnection acquireWakeupConnection(final DeviceIdentity device,
            final Connection.ConnectionListener listener)
            throws ConnectionAcquisitionFailedException, MissingCredentialsException {
        final CommunicationManager communicationManager = mCommunicationManager;
        if (communicationManager == null) {
            throw new ConnectionAcquisitionFailedException("No communication manager set");
        }
        final Policy policy = new Policy.Builder().setPurpose(new Purpose("DeviceToDevice:" + mDeviceTypeDsn)).build();
        return new DeviceWakeupConnection(communicationManager.acquireConnection(device, policy, listener));
    }

    /**
     * A connection to a device, sending with wake-up.
     */
    private static final class DeviceWakeupConnection implements WakeupConnection {
        private final Connection mConnection;

        DeviceWakeupConnection(final Connection connection) {
            mConnection = connection;
        }

        @Override
        public void sendMessageWithWakeup(final Message message, final int channel, final MetricEvent metricEvent,
                final String packageName)
                throws TransmissionFailedException, IllegalConnectionStateException, MissingCredentialsException {
            mConnection.sendMessage(message, channel, metricEvent);
        }

        @Override
        public int getConnectionState() {
            return mConnection.getConnectionState();
        }

        @Override
        public void sendMessage(final Message message, final int channel, final MetricEvent metricEvent)
                throws TransmissionFailedException, IllegalConnectionStateException, MissingCredentialsException {
            mConnection.sendMessage(message, channel, metricEvent);
        }

        @Override
        public void release() {
            mConnection.release();
        }
    }
}
