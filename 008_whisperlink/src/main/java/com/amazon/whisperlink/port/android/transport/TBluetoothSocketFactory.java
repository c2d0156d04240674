/*
 * Creates Thrift client and server transports over Bluetooth RFCOMM for the WhisperLink "bt"
 * channel. Outgoing connections turn a Route's hardware address into a remote device through the
 * adapter held by a BluetoothConnectionManager. They pick an authenticated or insecure socket by
 * which service UUID is passed. Server transports register a named service record per UUID and
 * return a receiver socket for each accepted client. initialize must run first to create the
 * manager; start and stop, also driven by the network callbacks, run the manager and update a
 * static readiness flag shared by all instances.
 */
package com.amazon.whisperlink.port.android.transport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.amazon.whisperlink.platform.PasswordProvider;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.transport.TCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TransportFeatures;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NotSupportedException;
import com.amazon.whisperlink.util.StringUtil;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class TBluetoothSocketFactory implements TExternalCommunicationChannelFactory {
    private static final String TAG = "TBluetoothSocketFactory";
    public static final String COMM_CHANNEL_ID = "bt";
    private static final String SECURE_SERVICE_NAME = "Amazon WhisperPlay (Secure)";
    private static final String INSECURE_SERVICE_NAME = "Amazon WhisperPlay";
    /**
     * These two UUIDs also act as the security switch: code given CONNECTION_PROXY_SECURE_UUID
     * builds an authenticated socket, and any other UUID gets an insecure one.
     */
    private static final UUID CONNECTION_PROXY_INSECURE_UUID = UUID.fromString("8ce255c0-211a-12e0-ac64-0800200c9a66");
    private static final UUID CONNECTION_PROXY_SECURE_UUID = UUID.fromString("fa86d04e-afac-2dde-8a39-0800200c9a66");
    private static final boolean USE_PORTS_DIRECTLY = false;
    private static final int PRIORITY = 3;
    /**
     * Built lazily by getTransportFeatures and reused after that.
     */
    private TransportFeatures features;
    private BluetoothConnectionManager btManager;
    /**
     * Static, so every factory instance shares it; it is set only by a start that finds an enabled
     * adapter with an address, and cleared by stop.
     */
    private static boolean channelReady = false;

    public TBluetoothSocketFactory() {
    }

    public boolean isDiscoverable() {
        return true;
    }

    public String getCommunicationChannelId() {
        return "bt";
    }

    /**
     * The cast holds because the three-argument doGetS returns a TBtSocket whenever it returns
     * normally.
     */
    public static TBtSocket getBtSocketTransport(BluetoothDevice device, UUID uuid, int port) throws TTransportException {
        return (TBtSocket) doGetS(device, uuid, port);
    }

    /**
     * A null route throws, but a route with an empty hardware address returns null rather than
     * throwing, so callers must expect a null transport. Otherwise the address is resolved to a
     * device on the given adapter.
     */
    private static TTransport doGetS(BluetoothAdapter adapter, Route route, UUID uuid, int port) throws TTransportException {
        String bdAddr;

        if (route == null) {
            throw new TTransportException("Route not supported for this device");
        } else {
            if (!StringUtil.isEmpty(bdAddr = route.hardwareAddr)) {
                BluetoothDevice device = adapter.getRemoteDevice(bdAddr);
                return doGetS(device, uuid, port);
            } else {
                return null;
            }
        }
    }

    /**
     * Security follows the UUID alone: getSecureTransport passes the secure UUID and gets
     * createRfcommSocketToServiceRecord, while getTransport passes the insecure UUID and gets the
     * insecure variant. An IOException from socket creation is rethrown as a TTransportException.
     */
    private static TTransport doGetS(BluetoothDevice device, UUID uuid, int port) throws TTransportException {
        boolean secure = CONNECTION_PROXY_SECURE_UUID.equals(uuid);
        BluetoothSocket socket = null;
        try {
            if (!secure) {
                socket = device.createInsecureRfcommSocketToServiceRecord(uuid);
            } else {
                socket = device.createRfcommSocketToServiceRecord(uuid);
            }

            return new TBtSocket(socket);
        } catch (IOException e) {
            throw new TTransportException(e);
        }
    }

    /**
     * The constructor starts listening at once, so the returned transport already holds a bound
     * service record.
     */
    public TServerTransport getSecureServerTransport() throws TTransportException {
        return new SimpleBtServerSocket(btManager, SECURE_SERVICE_NAME, CONNECTION_PROXY_SECURE_UUID, 0);
    }

    public TServerTransport getServerTransport() throws TTransportException {
        return new SimpleBtServerSocket(btManager, INSECURE_SERVICE_NAME, CONNECTION_PROXY_INSECURE_UUID, 0);
    }

    /**
     * Server transport that accepts Bluetooth RFCOMM connections on a service
     * record (authenticated and encrypted for the secure service record) and
     * listens again after each accepted client.
     */
    public static class SimpleBtServerSocket extends TServerTransport {
        private static String TAG = "SimpleBtServerSocket";
        private BluetoothConnectionManager btManager;
        private BluetoothServerSocket serverSocket;
        private String name;
        private UUID uuid;
        /**
         * Derived from the UUID in the constructor and read by listenOn to choose the listening
         * mode.
         */
        private boolean secure;

        /**
         * secure must be set before listenOn runs, because listenOn reads it. The socket is opened
         * here, under the manager's lock, which is why listen() has nothing to do. name and uuid
         * are kept so acceptImpl can register the same record again.
         */
        public SimpleBtServerSocket(BluetoothConnectionManager btManager, String name, UUID uuid, int port) throws TTransportException {
            super();
            this.btManager = btManager;

            btManager.getBluetoothAdapter();
            this.secure = CONNECTION_PROXY_SECURE_UUID.equals(uuid);

            try {
                if (serverSocket == null) {
                    synchronized (this.btManager) {
                        serverSocket = listenOn(this.btManager.getBluetoothAdapter(), name, uuid);
                    }
                }
            } catch (IOException e) {
                throw new TTransportException("Failed to create BT service discovery socket", e);
            }

            this.name = name;
            this.uuid = uuid;
        }

        /**
         * The secure path uses listenUsingRfcommWithServiceRecord, which needs an authenticated,
         * encrypted link; the other path accepts unauthenticated links.
         */
        private BluetoothServerSocket listenOn(BluetoothAdapter adapter, String name, UUID uuid) throws IOException {
            if (secure) {
                return adapter.listenUsingRfcommWithServiceRecord(name, uuid);
            }
            return adapter.listenUsingInsecureRfcommWithServiceRecord(name, uuid);
        }

        /**
         * {@inheritDoc}
         */
        public void listen() throws TTransportException {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void close() {
            // The field is cleared before closing so a concurrent acceptImpl sees null and reports
            // NOT_OPEN. A close failure is only logged, and calling close again does nothing.
            if (serverSocket != null) {
                BluetoothServerSocket tmpSocket = serverSocket;
                serverSocket = null;
                try {
                    tmpSocket.close();
                } catch (IOException iox) {
                    Log.warning(TAG, "Failed to close Bluetooth server socket", iox);
                }
            }
        }

        /**
         * accept blocks until a client connects. The listening socket is then closed and a new one
         * is opened on the same name and UUID, so the next accept has a socket to wait on. If
         * listening again fails, the IOException is thrown in place of the accepted client.
         */
        @Override
        protected TTransport acceptImpl() throws TTransportException {
            if (serverSocket == null) {
                throw new TTransportException(TTransportException.NOT_OPEN, "No underlying server socket.");
            } else {

                try {
                    BluetoothSocket sock = serverSocket.accept();
                    TBtSocket tmpClientTSock = new TBtReceiverSocket(sock);

                    // Replace the listening socket so the next client can connect
                    serverSocket.close();
                    synchronized (btManager) {
                        serverSocket = listenOn(btManager.getBluetoothAdapter(), name, uuid);
                    }

                    return tmpClientTSock;
                } catch (NullPointerException npe) {
                    // A null field here means close() ran while this accept was in progress, so
                    // NOT_OPEN marks a shutdown rather than a link failure; the
                    // NullPointerException case covers close() clearing the field between
                    // statements.
                    if (serverSocket == null)
                        throw new TTransportException(TTransportException.NOT_OPEN, npe);
                    throw new TTransportException(npe);
                } catch (IOException iox) {
                    if (serverSocket == null)
                        throw new TTransportException(TTransportException.NOT_OPEN, iox);
                    throw new TTransportException(iox);
                }
            }
        }

        /**
         * Closing the server socket makes a blocked accept throw, which is how a waiting
         * acceptImpl is released.
         */
        @Override
        public void interrupt() {
            close();
        }
    }

    /**
     * Bluetooth sockets take no timeout here, so a nonzero value is only logged. The insecure UUID
     * makes doGetS build an unauthenticated socket.
     */
    public TTransport getTransport(Route route, int timeoutMs) throws TTransportException {
        if (timeoutMs != 0) {
            Log.warning(TAG, "Attempting to set timeout on Bluetooth socket, ignored");
        }
        return doGetS(btManager.getBluetoothAdapter(), route, CONNECTION_PROXY_INSECURE_UUID, route.getUnsecurePort());
    }

    /**
     * Same as getTransport except that the secure UUID selects an authenticated socket.
     */
    public TTransport getSecureTransport(Route route, int timeoutMs, PasswordProvider passwordProvider) throws TTransportException {
        if (timeoutMs != 0) {
            Log.warning(TAG, "Attempting to set timeout on Bluetooth socket, ignored");
        }
        return doGetS(btManager.getBluetoothAdapter(), route, CONNECTION_PROXY_SECURE_UUID, route.getSecurePort());
    }

    /**
     * No key material is exposed for Bluetooth transports; callers receive null.
     */
    public SSLKeys getPublicKeys(TTransport transport) throws TTransportException {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public Route getLocalConnInfo() throws TTransportException {
        // The returned Route carries only the local hardware address. It throws when the adapter
        // is missing, is disabled or reports no address.
        synchronized (btManager) {
            BluetoothAdapter btAdapter = btManager.getBluetoothAdapter();
            String addr;

            if (btAdapter == null || !btAdapter.isEnabled() || ((addr = btAdapter.getAddress()) == null)) {
                throw new TTransportException("Route not available via this interface");
            }

            Route route = new Route();
            route.setHardwareAddr(addr);
            return route;

        }
    }

    /**
     * platformObject must be an Android Context, or the cast throws ClassCastException. This must
     * run before start, stop or any transport call, since btManager is null until then and
     * synchronizing on null throws NullPointerException.
     */
    public void initialize(Object platformObject, Map<String, Object> config, PasswordProvider passwordProvider) throws InstantiationException {
        try {
            this.btManager = new BluetoothConnectionManager((Context) platformObject);
        } catch (NotSupportedException e) {
            Log.warning(TAG, "Failed to load BT Manager", e);
            throw new InstantiationException("Failed to load BT manager");
        }

    }

    public void start() {
        Log.debug(TAG, "starting bluetooth factory");
        synchronized (btManager) {
            btManager.start();
            BluetoothAdapter adapter = btManager.getBluetoothAdapter();
            // The flag is only raised here; if the adapter is not usable it keeps its previous
            // value.
            if (adapter != null && adapter.isEnabled() && adapter.getAddress() != null) {
                channelReady = true;
            }
        }
    }

    /**
     * Clears the shared flag under the same lock that start uses.
     */
    public void stop() {
        Log.debug(TAG, "stopping bluetooth factory");
        synchronized (btManager) {
            btManager.stop();
            channelReady = false;
        }
    }

    public BluetoothConnectionManager getCommunicationManager() {
        synchronized (btManager) {
            return btManager;
        }
    }

    public void onNetworkConnected() {
        start();
    }

    public void onNetworkDisconnected() {
        stop();
    }

    public boolean isChannelReady() {
        return channelReady;
    }

    /**
     * Returns false for every interface name.
     */
    public boolean supportInterface(String ifaceName) {
        return false;
    }

    /**
     * Priority 3 is stored once; compareTo orders factories by these features.
     */
    public TransportFeatures getTransportFeatures() {
        if (features == null) {
            features = new TransportFeatures();
            features.setPriority(PRIORITY);
        }
        return features;
    }

    public int compareTo(TCommunicationChannelFactory other) {
        return getTransportFeatures().compareTo(other.getTransportFeatures());
    }

    /**
     * Always throws, for any input.
     */
    public Route parseRoute(String routeStr) throws TTransportException {
        throw new TTransportException("Operation not yet implemented");
    }

    /**
     * Always throws, whatever transport is given.
     */
    @Override
    public String getLocalTransportConnInfo(TTransport transport) throws TTransportException {
        throw new TTransportException("Operation not yet implemented");
    }
}
