package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.platform.PasswordProvider;
import com.amazon.whisperlink.service.Route;

import java.security.cert.Certificate;
import java.util.Map;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * A channel to other devices, addressed by their {@link Route} for this channel.
 */
public interface TExternalCommunicationChannelFactory extends TCommunicationChannelFactory {

    /**
     * The certificates a peer showed on an encrypted connection.
     */
    class SSLKeys {
        private final Certificate[] peerCertificates;

        public SSLKeys(Certificate[] peerCertificates) {
            this.peerCertificates = peerCertificates == null ? new Certificate[0] : peerCertificates.clone();
        }

        public Certificate[] getPeerCertificates() {
            return peerCertificates.clone();
        }
    }

    /**
     * Called once, before start.
     *
     * @throws InstantiationException when the channel cannot work on this device
     */
    void initialize(Object platformObject, Map<String, Object> config, PasswordProvider passwordProvider)
            throws InstantiationException;

    TTransport getTransport(Route route, int timeout) throws TTransportException;

    TTransport getSecureTransport(Route route, int timeout, PasswordProvider passwordProvider)
            throws TTransportException;

    TServerTransport getServerTransport() throws TTransportException;

    TServerTransport getSecureServerTransport() throws TTransportException;

    /**
     * @return the route by which other devices reach this device over this channel
     */
    Route getLocalConnInfo() throws TTransportException;

    /**
     * @return the connection information of an open transport, in the form parseRoute reads
     */
    String getLocalTransportConnInfo(TTransport transport) throws TTransportException;

    Route parseRoute(String connInfo) throws TTransportException;

    SSLKeys getPublicKeys(TTransport transport) throws TTransportException;

    boolean isChannelReady();

    boolean supportInterface(String interfaceName);

    void onNetworkConnected();

    void onNetworkDisconnected();
}
