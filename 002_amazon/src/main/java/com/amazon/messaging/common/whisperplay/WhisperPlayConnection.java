package com.amazon.messaging.common.whisperplay;

import com.amazon.avod.messaging.metrics.perf.SecondScreenMetrics;
import com.amazon.avod.messaging.metrics.perf.SecondScreenProfiler;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.exception.ConnectFailedException;
import com.amazon.messaging.common.exception.ConnectionException;
import com.amazon.messaging.common.exception.SendFailedException;
import com.amazon.messaging.common.internal.BaseConnection;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.amazon.messaging.common.whisperplay.internal.messaging.WhisperPlayMessaging;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TTransportException;

/**
 * An implementation of {@link BaseConnection} using
 * Whisperplay's constructs.
 * <p>
 * This class is not thread-safe.
 */
public class WhisperPlayConnection extends BaseConnection {

    /**
     * Invariant: mMessagingClient is non-null only while mMessagingConnection is non-null. Every
     * path that nulls the connection also clears the client through connect().
     */
    private final RemoteDeviceKey mRemoteDeviceKey;
    @Nullable
    private Connection<WhisperPlayMessaging.Iface, WhisperPlayMessaging.Client> mMessagingConnection;
    @Nullable
    private WhisperPlayMessaging.Iface mMessagingClient;
    /**
     * Set to true only after a successful connect and cleared by disconnect, release and the
     * no-connectivity path. The resend path leaves it unchanged.
     */
    private final AtomicBoolean mIsConnected = new AtomicBoolean(false);
    private final long mConnectionTimeoutMillis;

    /**
     * Create unconnected connection to device with remote device key and give connection's message
     * client object.
     * <p>
     * If messagingConnection is not null, this object will take ownership of it, and release it
     * when release is called.
     */
    @VisibleForTesting
    WhisperPlayConnection(@Nullable Connection<WhisperPlayMessaging.Iface, WhisperPlayMessaging.Client> messagingConnection, @Nonnull final RemoteDeviceKey deviceKey, long connectionTimeoutMillis) {
        // Null when the device offers no messaging service. connect() then fails and reports
        // DISCONNECTED.
        mMessagingConnection = messagingConnection;
        this.mRemoteDeviceKey = Preconditions.checkNotNull(deviceKey, "deviceKey");
        this.mConnectionTimeoutMillis = connectionTimeoutMillis;
    }

    /**
     * Create connection to remote WP device with remote device details.
     */
    public WhisperPlayConnection(@Nonnull WhisperPlayRemoteDeviceDetails remoteDeviceDetails, long connectionTimeoutMillis) {
        this(getDeviceFromDeviceDetails(remoteDeviceDetails), remoteDeviceDetails.getDeviceKey(),
                connectionTimeoutMillis);
    }

    /**
     * Create connection to remote WP device
     */
    private WhisperPlayConnection(@Nonnull Device device, @Nonnull RemoteDeviceKey deviceKey, long connectionTimeoutMillis){
        this(getMessagingConnectionFromDevice(device), deviceKey, connectionTimeoutMillis);
    }

    /**
     * Connect to the device's messaging service.
     */
    @Override
    public void connect() throws ConnectionException {
        // Listeners get DISCONNECTED before the exception, so they learn the state even if the
        // caller swallows the throw.
        if(mMessagingConnection == null) {
            handleNoConnectivity();
            throw new ConnectFailedException(String.format("There's no connection to remote device. MessagingConnection = %s", mMessagingConnection));
        }

        // A second connect() is a no-op, not a reconnect.
        if (isConnected()) {
            DLog.warn("Already connected, ignoring connect() request");
            return;
        }

        try {
            DLog.logf("Trying to connect to messaging service (timeout = %d ms) ...", mConnectionTimeoutMillis);
            // connect the service and connection
            mMessagingClient = mMessagingConnection.connect((int)mConnectionTimeoutMillis);
            DLog.log("Connected to messaging service");
        } catch (TException ex){
            // Closes the half-open connection and notifies DISCONNECTED, so a failed connect never
            // leaves state marked as connected.
            disconnect();
            throw new ConnectFailedException("Could not connect to the Messaging service", ex);
        }

        // Set only after the client is obtained, so CONNECTED is never reported for a failed
        // attempt.
        mIsConnected.set(true);
        notify(ConnectionStatus.CONNECTED);
    }

    /**
     * Sends the bytes to the messaging service, reconnecting and resending once
     * if the transport is not open.
     */
    @Override
    public void send(final byte[] bytes) throws SendFailedException {
        SecondScreenProfiler.onEvent(SecondScreenMetrics.SecondScreenPerfEvent.WP_SEND_ATTEMPT, SecondScreenMetrics.SecondScreenPerfEventType.ATTEMPT, mRemoteDeviceKey);
        // Null before connect() and after disconnect() or release(). send() needs a prior
        // successful connect.
        if(mMessagingClient == null) {
            SecondScreenProfiler.onEvent(SecondScreenMetrics.SecondScreenPerfEvent.WP_NO_MESSAGING_CLIENT, SecondScreenMetrics.SecondScreenPerfEventType.FAILURE, mRemoteDeviceKey);
            throw new SendFailedException("MessagingClient is null when " +
                    "invoking send(byte[])");
        }
        try {
            DLog.log("Sending byte ...");
            mMessagingClient.send(bytes);
            DLog.log("Byte sent");
        } catch(TTransportException ttEx) {
            // handleSendFailureAndRethrow always throws, so only a NOT_OPEN failure reaches the
            // resend below.
            if (ttEx.getType() != TTransportException.NOT_OPEN) {
                handleSendFailureAndRethrow(bytes, ttEx);
            }

            DLog.logf("Hit exeption (%s) while sending bytes, but the type is TTransportException.NOT_OPEN, "
                    + "reconnect and resend", ttEx);
            // Retries once only. Any failure on the retry goes to the failure handler.
            resendWhenConnectionIsNotOpen(bytes);
        } catch (TException tEx){
            handleSendFailureAndRethrow(bytes, tEx);
        }
    }

    /**
     * Reuses the same Connection object: it is closed, then connected again. Listeners are not
     * notified of the reconnect.
     */
    private void resendWhenConnectionIsNotOpen(byte[] bytes) throws SendFailedException {
        SecondScreenProfiler.onEvent(SecondScreenMetrics.SecondScreenPerfEvent.WP_RESEND_ATTEMPT, SecondScreenMetrics.SecondScreenPerfEventType.ATTEMPT, mRemoteDeviceKey);
        DLog.log("Closing existing connection ...");
        // Non-null here, because send() only gets this far with a non-null client.
        mMessagingConnection.close();

        try {
            DLog.logf("Existing connection closed. Re-connect to messaging service (timeout = %d ms) ...", mConnectionTimeoutMillis);
            mMessagingClient = mMessagingConnection.connect((int)mConnectionTimeoutMillis);
            DLog.log("Connected to messaging service. Sending byte ...");
            mMessagingClient.send(bytes);
            DLog.log("Byte sent");
        } catch (TException tEx) {
            SecondScreenProfiler.onEvent(SecondScreenMetrics.SecondScreenPerfEvent.WP_RESEND_FAILED, SecondScreenMetrics.SecondScreenPerfEventType.FAILURE, mRemoteDeviceKey);
            handleSendFailureAndRethrow(bytes, tEx);
        }
    }

    /**
     * Always throws. It disconnects first, so later sends fail fast on a null client until
     * connect() is called again. The payload is logged decoded with the platform default charset.
     */
    private void handleSendFailureAndRethrow(byte[] bytes, TException ex) throws SendFailedException {
        DLog.errorf("Exception (%s) while sending message (%s)", ex, new String(bytes));
        SecondScreenProfiler.onEvent(SecondScreenMetrics.SecondScreenPerfEvent.WP_SEND_FAILED, SecondScreenMetrics.SecondScreenPerfEventType.FAILURE, mRemoteDeviceKey);
        disconnect();
        throw new SendFailedException(ex);
    }

    /**
     * Returns true if the Messaging connection is connected.
     */
    @Override
    public boolean isConnected() {
        return mIsConnected.get();
    }

    /**
     * Disconnect from the messaging service and clean up
     * any used resources.
     */
    @Override
    public void release() {
        // Unlike disconnect(), this closes the connection without notifying DISCONNECTED.
        super.release();
        if(mMessagingConnection != null) {
            mMessagingConnection.close();
        }
        mMessagingClient = null;
        mIsConnected.set(false);
    }

    /**
     * Update the connection with a new device and try to connect to it.
     */
    public void updateDevice(final @Nonnull Device device) {
        // This object owns the old connection, so it closes it before replacing it.
        if(mMessagingConnection != null) {
            mMessagingConnection.close();
        }
        mMessagingClient = null;
        mIsConnected.set(false);
        mMessagingConnection = getMessagingConnectionFromDevice(device);
        try {
            // Failures are logged, not thrown. If the new device has no messaging service,
            // listeners receive DISCONNECTED.
            connect();
        } catch (ConnectionException e) {
            DLog.exceptionf(e, "Could not connect to device (%s) after update", device);
        }
    }

    /**
     * Clears the messaging client, marks this connection as disconnected and
     * notifies listeners.
     */
    private void handleNoConnectivity() {
        mMessagingClient = null;
        mIsConnected.set(false);
        notify(ConnectionStatus.DISCONNECTED);
    }

    /**
     * Create a connection between the phone and the WP device for the messaging service
     * @return connection to the messaging service on the WP device, or null if the device doesn't offer it
     */
    @Nullable
    @VisibleForTesting
    static Connection<WhisperPlayMessaging.Iface, WhisperPlayMessaging.Client> getMessagingConnectionFromDevice(@Nonnull Device device) {
        // Create and return a connection object
        Connection<WhisperPlayMessaging.Iface, WhisperPlayMessaging.Client> connection = null;
        // Empty when the registrar lookup failed, so the method then returns null.
        List<Description> descriptions = getAllServiceDescriptionsFromDevice(device);
        for (Description description : descriptions) {
            String serviceId = description.getSid();
            // The first description with this service id wins; later matches are ignored.
            if ("amzn.aiv.messaging".equals(serviceId)) {
                connection = new Connection<WhisperPlayMessaging.Iface, WhisperPlayMessaging.Client>(device, description,
                        new WhisperPlayMessaging.Client.Factory());
                break;
            }
        }
        return connection;
    }

    /**
     * Get all service descriptions from a WP device
     * @return List of service descriptions, empty list if an exception occurs while fetching them
     */
    @Nonnull
    @VisibleForTesting
    static List<Description> getAllServiceDescriptionsFromDevice(@Nonnull Device device) {
        Preconditions.checkNotNull(device);
        List<Description> descriptions = Lists.newArrayList();
        Connection<Registrar.Iface, Registrar.Client> registrarConnection = null;
        try {
            registrarConnection = WhisperLinkUtil.getRegistrarConnection();
            Registrar.Iface client = registrarConnection.getClient();
            // Replaces the empty default only on success. On a TException the empty list is
            // returned.
            descriptions = client.getServicesByDevice(device);
        } catch (TException e) {
            DLog.exceptionf(e, "Exception while trying to setup connection object for device(UUID = %s)", device.getUuid());
        } finally {
            if(registrarConnection != null) {
                // The registrar connection is closed on both the success and failure paths.
                registrarConnection.close();
            }
        }
        return descriptions;
    }

    /**
     * Get the WP device from remote device details.
     */
    @Nonnull
    @VisibleForTesting
    static Device getDeviceFromDeviceDetails(@Nonnull WhisperPlayRemoteDeviceDetails remoteDeviceDetails) {
        Preconditions.checkNotNull(remoteDeviceDetails);
        return remoteDeviceDetails.getNativeDevice();
    }

    /**
     * Close connection to remote device and clean up used resources
     */
    public void disconnect() {
        // Does nothing when no messaging connection exists, so no DISCONNECTED is sent in that
        // case.
        if(mMessagingConnection != null) {
            mMessagingConnection.close();
            handleNoConnectivity();
        }
    }
}
