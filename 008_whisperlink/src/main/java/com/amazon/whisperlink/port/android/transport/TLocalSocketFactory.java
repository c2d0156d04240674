package com.amazon.whisperlink.port.android.transport;

import com.amazon.whisperlink.core.WhisperLinkCore;
import com.amazon.whisperlink.transport.TCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.transport.TWpObjectCacheServerTransport;
import com.amazon.whisperlink.transport.TWpObjectCacheTransport;
import com.amazon.whisperlink.transport.TransportFeatures;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;

/**
 * The internal channel ("unx") between the services of the own device and its WhisperLink core. In
 * this port the core runs in the application's process, so the channel hands out the service
 * objects themselves (object cache) rather than sockets, and starting the channel starts the core.
 */
public class TLocalSocketFactory implements TInternalCommunicationChannelFactory {
    private static final int PRIORITY = 0;

    private TransportFeatures features;

    @Override
    public String getCommunicationChannelId() {
        return TTransportManager.INTERNAL_TRANSPORT_UNIX_DOMAIN;
    }

    @Override
    public boolean isDiscoverable() {
        return true;
    }

    @Override
    public TTransport getTransport(String serviceId, int timeout) {
        return new TWpObjectCacheTransport(serviceId);
    }

    /**
     * Calls within the process need no encryption; same as getTransport.
     */
    @Override
    public TTransport getSecureTransport(String serviceId, int timeout) {
        return getTransport(serviceId, timeout);
    }

    @Override
    public TServerTransport getServerTransport(String serviceId, int timeout) {
        return new TWpObjectCacheServerTransport(serviceId);
    }

    @Override
    public TServerTransport getSecureServerTransport(String serviceId, int timeout) {
        return getServerTransport(serviceId, timeout);
    }

    @Override
    public void start() {
        WhisperLinkCore.getInstance().start();
    }

    @Override
    public void stop() {
        WhisperLinkCore.getInstance().stop();
    }

    @Override
    public synchronized TransportFeatures getTransportFeatures() {
        if (features == null) {
            features = new TransportFeatures();
            features.setPriority(PRIORITY);
        }
        return features;
    }

    @Override
    public int compareTo(TCommunicationChannelFactory other) {
        return getTransportFeatures().compareTo(other == null ? null : other.getTransportFeatures());
    }
}
