// Stands in for another device on the network (a streaming stick that plays titles sent from this app), which
// cannot be had here: its discovery platform endpoint, on loopback only.
package stubs.device;

import android.util.Log;

import com.amazon.whisperlink.core.UdpExplorer;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.transport.TWhisperLinkServerTransport;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;

/**
 * The stand-in device as the discovery platform sees it: it announces itself and its services over UDP
 * ({@link UdpExplorer}'s wire form, on the discovery address of the settings, by default the loopback
 * broadcast address), answers searches, learns the devices that announce themselves, and serves its
 * services to the connections of other devices on a TCP port of the loopback address.
 */
final class StandInWhisperLink {
    private static final String TAG = "StandInDevice";
    private static final String CHANNEL = "inet";
    private static final int CONNECT_TIMEOUT_MILLIS = 3000;

    private final Device mDevice;
    private final Map<String, TProcessor> mProcessors = new ConcurrentHashMap<String, TProcessor>();
    private final List<Description> mServices = Collections.synchronizedList(new ArrayList<Description>());
    private final Map<String, Device> mKnownDevices = new ConcurrentHashMap<String, Device>();
    private final ExecutorService mWorkers = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(final Runnable runnable) {
            final Thread thread = new Thread(runnable, "StandInWhisperLink");
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile boolean mRunning;
    private TWhisperLinkServerTransport mServerTransport;
    private DatagramSocket mDiscoverySocket;
    private InetSocketAddress mDiscoveryAddress;

    StandInWhisperLink(final String uuid, final String friendlyName, final int deviceType) {
        mDevice = new Device(friendlyName, uuid, deviceType);
    }

    Device getDevice() {
        return mDevice;
    }

    /** Serves the service to every device; call before {@link #start()}. */
    void addService(final String sid, final TProcessor processor) {
        final Description description = new Description();
        description.setSid(sid);
        description.setAccessLevel(AccessLevel.ALL.getValue());
        mServices.add(description);
        mProcessors.put(sid, processor);
    }

    synchronized void start() throws IOException, TException {
        final ServerSocket socket = new ServerSocket();
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        mServerTransport = new TWhisperLinkServerTransport(new TServerSocket(socket), false, false, true);
        mServerTransport.listen();
        final Route route = new Route();
        route.setIpv4(InetAddress.getLoopbackAddress().getHostAddress());
        route.setUnsecurePort(socket.getLocalPort());
        mDevice.putToRoutes(CHANNEL, route);

        mDiscoveryAddress = UdpExplorer.getDiscoveryAddress();
        mDiscoverySocket = new DatagramSocket(null);
        mDiscoverySocket.setReuseAddress(true);
        mDiscoverySocket.setBroadcast(true);
        mDiscoverySocket.bind(new InetSocketAddress(mDiscoveryAddress.getPort()));
        mRunning = true;
        mWorkers.execute(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        });
        mWorkers.execute(new Runnable() {
            @Override
            public void run() {
                discoveryLoop();
            }
        });
        send(UdpExplorer.ALIVE);
        send(UdpExplorer.SEARCH);
        Log.i(TAG, "Announced " + mDevice.getFriendlyName() + " on port " + socket.getLocalPort());
    }

    synchronized void stop() {
        if (!mRunning) {
            return;
        }
        send(UdpExplorer.BYEBYE);
        mRunning = false;
        mDiscoverySocket.close();
        mServerTransport.close();
        mWorkers.shutdownNow();
    }

    /**
     * Calls a service of a device that announced itself.
     *
     * @return the transport to the service, open; the caller closes it
     * @throws TException when the device is unknown or refuses the connection
     */
    TWhisperLinkTransport connect(final String uuid, final String sid) throws TException {
        final Device device = mKnownDevices.get(uuid);
        final Route route = device == null || device.getRoutes() == null ? null : device.getRoutes().get(CHANNEL);
        if (route == null) {
            throw new TException("No route to device " + uuid);
        }
        final Description service = new Description();
        service.setSid(sid);
        service.setAccessLevel(AccessLevel.ALL.getValue());
        final TWhisperLinkTransport transport = new TWhisperLinkTransport(
                new TSocket(route.getIpv4(), route.getUnsecurePort(), CONNECT_TIMEOUT_MILLIS), service,
                mDevice.getUuid(), mDevice.getFriendlyName(), String.valueOf(mDevice.getDeviceType()), null, CHANNEL,
                TWhisperLinkTransport.DEFAULT_PROTOCOL, false);
        transport.open();
        return transport;
    }

    private void send(final byte type) {
        try {
            final byte[] data = UdpExplorer.encode(type, mDevice,
                    type == UdpExplorer.ALIVE ? new ArrayList<Description>(mServices) : Collections.<Description>emptyList());
            mDiscoverySocket.send(new DatagramPacket(data, data.length, mDiscoveryAddress));
        } catch (final Exception e) {
            Log.w(TAG, "Could not send discovery message " + type, e);
        }
    }

    private void discoveryLoop() {
        final byte[] buffer = new byte[65507];
        while (mRunning) {
            try {
                final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                mDiscoverySocket.receive(packet);
                final UdpExplorer.Message message = UdpExplorer.decode(packet.getData(), packet.getLength());
                if (message == null || message.device == null || mDevice.getUuid().equals(message.device.getUuid())) {
                    continue;
                }
                if (message.type == UdpExplorer.SEARCH) {
                    send(UdpExplorer.ALIVE);
                } else if (message.type == UdpExplorer.ALIVE) {
                    mKnownDevices.put(message.device.getUuid(), message.device);
                } else if (message.type == UdpExplorer.BYEBYE) {
                    mKnownDevices.remove(message.device.getUuid());
                }
            } catch (final Exception e) {
                if (mRunning) {
                    Log.d(TAG, "Discovery message dropped: " + e);
                }
            }
        }
    }

    private void acceptLoop() {
        while (mRunning) {
            final TTransport accepted;
            try {
                accepted = mServerTransport.accept();
            } catch (final TException e) {
                if (mRunning) {
                    Log.d(TAG, "Accept failed: " + e);
                }
                continue;
            }
            mWorkers.execute(new Runnable() {
                @Override
                public void run() {
                    serve((TWhisperLinkTransport) accepted);
                }
            });
        }
    }

    private void serve(final TWhisperLinkTransport connection) {
        try {
            final TProcessor processor = mProcessors.get(connection.getServiceId());
            if (processor == null) {
                connection.sendResponse(TWhisperLinkTransport.CODE_NOT_FOUND, null);
                return;
            }
            connection.sendResponse(TWhisperLinkTransport.CODE_OK, null);
            final TProtocol protocol = connection.getClientProtocol();
            CallerHolder.set(connection.getRequestHeader(TWhisperLinkTransport.HEADER_DEVICE_UUID));
            while (processor.process(protocol, protocol)) {
                // One call per round until the caller closes.
            }
        } catch (final TException e) {
            Log.d(TAG, "Connection ended: " + e.getMessage());
        } finally {
            CallerHolder.set(null);
            connection.close();
        }
    }

    /** The device that makes the call being served on this thread. */
    static final class CallerHolder {
        private static final ThreadLocal<String> CALLER = new ThreadLocal<String>();

        private CallerHolder() {
        }

        static void set(final String uuid) {
            CALLER.set(uuid);
        }

        static String get() {
            return CALLER.get();
        }
    }
}
