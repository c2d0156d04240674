// Stand-in for TComm (amazon.communication), the cloud device-messaging service of another product, which
// cannot be had. Only the members the app calls; messages travel in this process through
// com.amazon.communication.LoopbackGateway.
package com.amazon.communication;

import amazon.communication.ConnectionAcquisitionFailedException;
import amazon.communication.GatewayConnectivity;
import amazon.communication.MessageHandler;
import amazon.communication.MissingCredentialsException;
import amazon.communication.RegistrationFailedException;
import amazon.communication.RemoteCommunicationManager;
import amazon.communication.ServiceConnectedHandler;
import amazon.communication.connection.Connection;
import amazon.communication.connection.Policy;
import amazon.communication.identity.DeviceIdentity;
import amazon.communication.identity.EndpointIdentity;
import amazon.communication.identity.EndpointIdentityFactory;
import amazon.communication.identity.IdentityResolver;

import android.content.Context;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.identity.auth.device.api.DeviceDataStore;
import com.amazon.identity.auth.device.api.DeviceDataStoreException;

/**
 * The communication manager of this device, over the {@link LoopbackGateway}. This device is the endpoint
 * named by its serial number and device type from the {@link DeviceDataStore}.
 */
public class AndroidTCommManager implements RemoteCommunicationManager {
    private final Context mContext;
    private final MetricsFactory mMetricsFactory;

    public AndroidTCommManager(final Context context, final MetricsFactory metricsFactory) {
        mContext = context;
        mMetricsFactory = metricsFactory;
    }

    @Override
    public Connection acquireConnection(final EndpointIdentity endpoint, final Policy policy,
            final Connection.ConnectionListener listener)
            throws ConnectionAcquisitionFailedException, MissingCredentialsException {
        if (endpoint == null) {
            throw new ConnectionAcquisitionFailedException("No endpoint");
        }
        final DeviceIdentity local = getLocalIdentity();
        final MetricEvent metricEvent = mMetricsFactory.createMetricEvent("TComm", "AndroidTCommManager");
        metricEvent.addCounter("AcquireConnection", 1.0);
        mMetricsFactory.record(metricEvent);
        return LoopbackGateway.getInstance().openConnection(local, endpoint, listener);
    }

    @Override
    public void registerMessageHandler(final int channel, final MessageHandler handler)
            throws RegistrationFailedException {
        final DeviceIdentity local;
        try {
            local = getLocalIdentity();
        } catch (final MissingCredentialsException e) {
            throw new RegistrationFailedException("This device has no identity", e);
        }
        if (!LoopbackGateway.getInstance().registerMessageHandler(local, channel, handler)) {
            throw new RegistrationFailedException("Channel " + channel + " already has a handler");
        }
    }

    @Override
    public void deregisterMessageHandler(final int channel) throws RegistrationFailedException {
        try {
            LoopbackGateway.getInstance().deregisterMessageHandler(getLocalIdentity(), channel);
        } catch (final MissingCredentialsException e) {
            throw new RegistrationFailedException("This device has no identity", e);
        }
    }

    @Override
    public IdentityResolver getIdentityResolver() {
        return new AndroidIdentityResolver(mContext);
    }

    /**
     * The in-process gateway never restarts, so the handler is never called.
     */
    @Override
    public void registerServiceConnectedHandler(final ServiceConnectedHandler handler) {
    }

    public GatewayConnectivity getGatewayConnectivity() {
        return LoopbackGateway.getInstance();
    }

    private DeviceIdentity getLocalIdentity() throws MissingCredentialsException {
        try {
            final DeviceDataStore store = DeviceDataStore.getInstance(mContext);
            final String serialNumber = store.getValue("Device Serial Number");
            final String deviceType = store.getValue("DeviceType");
            if (serialNumber == null || deviceType == null) {
                throw new MissingCredentialsException("This device has no serial number or device type");
            }
            return EndpointIdentityFactory.createDeviceIdentity(deviceType, serialNumber);
        } catch (final DeviceDataStoreException e) {
            throw new MissingCredentialsException("Cannot read the device identity: " + e.getMessage());
        }
    }
}
