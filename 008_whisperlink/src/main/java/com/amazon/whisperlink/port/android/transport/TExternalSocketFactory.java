package com.amazon.whisperlink.port.android.transport;

import com.amazon.whisperlink.platform.PasswordProvider;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.transport.TCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.transport.TransportFeatures;
import com.amazon.whisperlink.transport.WPSSLTransportParameters;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * The TCP channel ("inet") to other devices. The server sockets listen on an ephemeral port of the
 * address named by the setting {@value #ADDRESS_PROPERTY} (a system property), by default the
 * loopback address; the route of the own device carries that address and the ports.
 */
public class TExternalSocketFactory implements TExternalCommunicationChannelFactory {
    private static final String TAG = "TExternalSocketFactory";
    public static final String ADDRESS_PROPERTY = "whisperlink.inet.address";
    private static final int PRIORITY = 0;
    private static final String SUPPORTED_INTERFACES_PATTERN = "(?i)(wlan|eth|lo)\\d*";

    private PasswordProvider passwordProvider;
    private TransportFeatures features;
    private TServerSocket serverTransport;
    private TServerSocket secureServerTransport;
    private volatile boolean channelReady = true;

    @Override
    public String getCommunicationChannelId() {
        return TTransportManager.EXTERNAL_TRANSPORT_SOCKET;
    }

    @Override
    public boolean isDiscoverable() {
        return true;
    }

    @Override
    public void initialize(Object platformObject, Map<String, Object> config, PasswordProvider passwordProvider) {
        this.passwordProvider = passwordProvider;
    }

    public static InetAddress getBindAddress() throws UnknownHostException {
        String address = System.getProperty(ADDRESS_PROPERTY);
        return StringUtil.isEmpty(address) ? InetAddress.getLoopbackAddress() : InetAddress.getByName(address);
    }

    @Override
    public synchronized TServerTransport getServerTransport() throws TTransportException {
        if (serverTransport == null) {
            try {
                ServerSocket socket = new ServerSocket();
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(getBindAddress(), 0));
                serverTransport = new TServerSocket(socket);
            } catch (IOException e) {
                throw new TTransportException("Could not listen", e);
            }
        }
        return serverTransport;
    }

    @Override
    public synchronized TServerTransport getSecureServerTransport() throws TTransportException {
        if (secureServerTransport == null) {
            try {
                SSLServerSocket socket = (SSLServerSocket) createSslContext(passwordProvider).getServerSocketFactory()
                        .createServerSocket();
                applyCipherSuites(socket.getSupportedCipherSuites(), passwordProvider, socket, null);
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(getBindAddress(), 0));
                secureServerTransport = new TServerSocket(socket);
            } catch (IOException | GeneralSecurityException e) {
                throw new TTransportException("Could not listen securely", e);
            }
        }
        return secureServerTransport;
    }

    @Override
    public TTransport getTransport(Route route, int timeout) throws TTransportException {
        if (route == null || StringUtil.isEmpty(route.getIpv4()) || route.getUnsecurePort() <= 0) {
            throw new TTransportException("Route not usable on channel inet: " + route);
        }
        return new TSocket(route.getIpv4(), route.getUnsecurePort(), Math.max(0, timeout));
    }

    @Override
    public TTransport getSecureTransport(Route route, int timeout, PasswordProvider provider) throws TTransportException {
        if (route == null || StringUtil.isEmpty(route.getIpv4()) || route.getSecurePort() <= 0) {
            throw new TTransportException("Route not usable securely on channel inet: " + route);
        }
        try {
            SSLSocket socket = (SSLSocket) createSslContext(provider).getSocketFactory().createSocket();
            applyCipherSuites(socket.getSupportedCipherSuites(), provider, null, socket);
            socket.setSoTimeout(Math.max(0, timeout));
            socket.connect(new InetSocketAddress(route.getIpv4(), route.getSecurePort()), Math.max(0, timeout));
            return new TSocket(socket);
        } catch (IOException | GeneralSecurityException e) {
            throw new TTransportException(TTransportException.NOT_OPEN, "Could not connect securely to " + route, e);
        }
    }

    private static SSLContext createSslContext(PasswordProvider provider) throws GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(provider == null ? null : provider.getKeyManagers(),
                provider == null ? null : provider.getTrustManagers(), null);
        return context;
    }

    /**
     * Limits a socket to the cipher suites of the provider's parameters that the socket supports.
     */
    private static void applyCipherSuites(String[] supported, PasswordProvider provider, SSLServerSocket server,
            SSLSocket client) {
        WPSSLTransportParameters params = provider == null ? null : provider.getSSLParams();
        String[] wanted = params == null ? null : params.getCipherSuites();
        if (wanted == null) {
            return;
        }
        List<String> usable = new ArrayList<String>();
        List<String> offered = Arrays.asList(supported);
        for (String suite : wanted) {
            if (offered.contains(suite)) {
                usable.add(suite);
            }
        }
        if (usable.isEmpty()) {
            Log.warning(TAG, "None of the cipher suites " + Arrays.toString(wanted) + " is supported");
            return;
        }
        String[] suites = usable.toArray(new String[usable.size()]);
        if (server != null) {
            server.setEnabledCipherSuites(suites);
        } else {
            client.setEnabledCipherSuites(suites);
        }
    }

    /**
     * @return the route of the own device, or null before the core listens on this channel
     */
    @Override
    public synchronized Route getLocalConnInfo() throws TTransportException {
        if (serverTransport == null) {
            return null;
        }
        ServerSocket socket = serverTransport.getServerSocket();
        Route route = new Route();
        route.setIpv4(socket.getInetAddress().getHostAddress());
        route.setUnsecurePort(socket.getLocalPort());
        if (secureServerTransport != null) {
            route.setSecurePort(secureServerTransport.getServerSocket().getLocalPort());
        }
        return route;
    }

    /**
     * @return "address:port" of the local end of an open socket transport
     */
    @Override
    public String getLocalTransportConnInfo(TTransport transport) throws TTransportException {
        if (!(transport instanceof TSocket) || ((TSocket) transport).getSocket() == null) {
            throw new TTransportException("Not a socket transport: " + transport);
        }
        Socket socket = ((TSocket) transport).getSocket();
        return socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort();
    }

    /**
     * Reads "address:port".
     */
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
    public SSLKeys getPublicKeys(TTransport transport) throws TTransportException {
        if (transport instanceof TSocket && ((TSocket) transport).getSocket() instanceof SSLSocket) {
            try {
                return new SSLKeys(((SSLSocket) ((TSocket) transport).getSocket()).getSession().getPeerCertificates());
            } catch (SSLPeerUnverifiedException e) {
                throw new TTransportException("Peer not verified", e);
            }
        }
        return null;
    }

    @Override
    public boolean isChannelReady() {
        return channelReady;
    }

    @Override
    public boolean supportInterface(String interfaceName) {
        return !StringUtil.isEmpty(interfaceName) && interfaceName.matches(SUPPORTED_INTERFACES_PATTERN);
    }

    @Override
    public void start() {
        channelReady = true;
    }

    /**
     * Closes the server sockets; the next start of the core listens on new ports.
     */
    @Override
    public synchronized void stop() {
        channelReady = false;
        if (serverTransport != null) {
            serverTransport.close();
            serverTransport = null;
        }
        if (secureServerTransport != null) {
            secureServerTransport.close();
            secureServerTransport = null;
        }
    }

    @Override
    public void onNetworkConnected() {
        channelReady = true;
    }

    @Override
    public void onNetworkDisconnected() {
        Log.info(TAG, "Network disconnected; channel inet not ready");
        channelReady = false;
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
