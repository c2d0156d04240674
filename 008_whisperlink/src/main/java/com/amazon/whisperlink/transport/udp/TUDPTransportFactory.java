package com.amazon.whisperlink.transport.udp;

import com.amazon.whisperlink.platform.PasswordProvider;
import com.amazon.whisperlink.port.android.transport.TExternalSocketFactory;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.transport.TCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.transport.TransportFeatures;
import com.amazon.whisperlink.util.StringUtil;

import java.net.UnknownHostException;
import java.util.Map;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * The UDP channel ("udp") carries one-way data channels. Devices are not reached over it, so it is
 * not discoverable and has no route or server: a connection asks for it as its associated data
 * channel, the serving side opens a {@link TUdpReader} (getTransport without a route) and sends its
 * "address:port" back, and the caller writes to it with a {@link TUdpWriter}.
 */
public class TUDPTransportFactory implements TExternalCommunicationChannelFactory {
    private static final int PRIORITY = 2;

    private TransportFeatures features;

    @Override
    public String getCommunicationChannelId() {
        return TTransportManager.EXTERNAL_TRANSPORT_UDP;
    }

    @Override
    public boolean isDiscoverable() {
        return false;
    }

    @Override
    public void initialize(Object platformObject, Map<String, Object> config, PasswordProvider passwordProvider) {
    }

    /**
     * @return a reader when there is no route (the serving end of a data channel), else a writer to
     *         the route's address and port
     */
    @Override
    public TTransport getTransport(Route route, int timeout) throws TTransportException {
        if (route == null) {
            return new TUdpReader();
        }
        if (StringUtil.isEmpty(route.getIpv4()) || route.getUnsecurePort() <= 0) {
            throw new TTransportException("Route not usable on channel udp: " + route);
        }
        return new TUdpWriter(route.getIpv4(), route.getUnsecurePort());
    }

    @Override
    public TTransport getSecureTransport(Route route, int timeout, PasswordProvider passwordProvider)
            throws TTransportException {
        throw new TTransportException("Channel udp is not encrypted");
    }

    @Override
    public TServerTransport getServerTransport() {
        return null;
    }

    @Override
    public TServerTransport getSecureServerTransport() {
        return null;
    }

    @Override
    public Route getLocalConnInfo() {
        return null;
    }

    /**
     * @return "address:port" of an open reader
     */
    @Override
    public String getLocalTransportConnInfo(TTransport transport) throws TTransportException {
        if (!(transport instanceof TUdpReader) || !transport.isOpen()) {
            throw new TTransportException("Not an open UDP reader: " + transport);
        }
        try {
            return TExternalSocketFactory.getBindAddress().getHostAddress() + ":" + ((TUdpReader) transport).getPort();
        } catch (UnknownHostException e) {
            throw new TTransportException("Could not resolve the local address", e);
        }
    }

    @Override
    public Route parseRoute(String connInfo) throws TTransportException {
        int colon = connInfo == null ? -1 : connInfo.lastIndexOf(':');
        if (colon <= 0) {
            throw new TTransportException("Not address:port: " + connInfo);
        }
        Route route = new Route();
        route.setIpv4(connInfo.substring(0, colon));
        try {
            route.setUnsecurePort(Integer.parseInt(connInfo.substring(colon + 1)));
        } catch (NumberFormatException e) {
            throw new TTransportException("Not address:port: " + connInfo);
        }
        return route;
    }

    @Override
    public SSLKeys getPublicKeys(TTransport transport) {
        return null;
    }

    @Override
    public boolean isChannelReady() {
        return true;
    }

    @Override
    public boolean supportInterface(String interfaceName) {
        return false;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void onNetworkConnected() {
    }

    @Override
    public void onNetworkDisconnected() {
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
