// Stand-in for the device-discovery platform's core (the registrar, discovery, routing and device info
// that the platform service runs on a device), which cannot be had: it runs in the app, on loopback.
package com.amazon.whisperlink.core;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.transport.TMemoryBuffer;
import org.apache.thrift.transport.TMemoryInputTransport;

/**
 * Finds other devices by UDP broadcast. Every device binds the discovery port (shared, with address
 * reuse) and broadcasts to the discovery address:
 * <ul>
 * <li>ALIVE: the device with its routes and the services other devices may call; sent on start,
 * whenever its services change and in answer to SEARCH;</li>
 * <li>BYEBYE: the device leaves;</li>
 * <li>SEARCH: asks every discoverable device to send ALIVE; sent on start and on each search.</li>
 * </ul>
 * A message is the string "WLDISC1", a message type byte, the device struct and a list of
 * description structs, in Thrift's binary protocol. The address and port are the settings
 * {@value #ADDRESS_PROPERTY} and {@value #PORT_PROPERTY} (system properties); by default the
 * loopback broadcast address 127.255.255.255 and port 41230, so devices of this host find each other.
 */
public class UdpExplorer {
    private static final String TAG = "UdpExplorer";

    public static final String EXPLORER_ID = TTransportManager.EXTERNAL_TRANSPORT_UDP;
    public static final String ADDRESS_PROPERTY = "whisperlink.discovery.address";
    public static final String PORT_PROPERTY = "whisperlink.discovery.port";
    public static final String DEFAULT_ADDRESS = "127.255.255.255";
    public static final int DEFAULT_PORT = 41230;

    public static final byte ALIVE = 1;
    public static final byte BYEBYE = 2;
    public static final byte SEARCH = 3;

    private static final String MAGIC = "WLDISC1";
    private static final int MAX_MESSAGE_BYTES = 65507;
    private static final long SEARCH_ROUND_MILLIS = 1500L;
    private static final long SEARCH_REPEAT_MILLIS = 5000L;

    /**
     * A decoded discovery message.
     */
    public static final class Message {
        public final byte type;
        public final Device device;
        public final List<Description> services;

        public Message(byte type, Device device, List<Description> services) {
            this.type = type;
            this.device = device;
            this.services = services;
        }
    }

    private final RegistrarService registrar;
    private DatagramSocket socket;
    private InetSocketAddress target;
    private Thread receiver;
    private ScheduledExecutorService scheduler;
    private ScheduledFuture<?> continuousSearch;
    private ScheduledFuture<?> discoverableTimeout;
    private volatile boolean discoverable = true;

    UdpExplorer(RegistrarService registrar) {
        this.registrar = registrar;
    }

    /**
     * @return the discovery address and port from the settings
     */
    public static InetSocketAddress getDiscoveryAddress() throws IOException {
        String address = System.getProperty(ADDRESS_PROPERTY, DEFAULT_ADDRESS);
        int port = Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
        return new InetSocketAddress(InetAddress.getByName(address), port);
    }

    synchronized void start() throws IOException {
        target = getDiscoveryAddress();
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.setBroadcast(true);
        socket.bind(new InetSocketAddress(target.getPort()));
        scheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "UdpExplorer");
                t.setDaemon(true);
                return t;
            }
        });
        final DatagramSocket listening = socket;
        receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                receive(listening);
            }
        }, "UdpExplorerReceiver");
        receiver.setDaemon(true);
        receiver.start();
        Log.info(TAG, "Exploring on " + target);
        announce();
        // Devices that announced before this one started answer a search.
        search(false);
    }

    synchronized void stop() {
        if (socket == null) {
            return;
        }
        if (discoverable) {
            send(BYEBYE, Collections.<Description>emptyList());
        }
        scheduler.shutdownNow();
        socket.close();
        socket = null;
    }

    /**
     * Broadcasts ALIVE while the device is discoverable.
     */
    void announce() {
        if (discoverable) {
            send(ALIVE, registrar.getAnnouncedServices());
        }
    }

    /**
     * Broadcasts SEARCH; the round ends with searchComplete. A continuous search repeats until
     * cancelled.
     */
    synchronized void search(boolean continuous) {
        if (socket == null) {
            return;
        }
        cancelSearch();
        Runnable round = new Runnable() {
            @Override
            public void run() {
                send(SEARCH, Collections.<Description>emptyList());
            }
        };
        round.run();
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                registrar.onSearchComplete(EXPLORER_ID);
            }
        }, SEARCH_ROUND_MILLIS, TimeUnit.MILLISECONDS);
        if (continuous) {
            continuousSearch = scheduler.scheduleWithFixedDelay(round, SEARCH_REPEAT_MILLIS, SEARCH_REPEAT_MILLIS,
                    TimeUnit.MILLISECONDS);
        }
    }

    synchronized void cancelSearch() {
        if (continuousSearch != null) {
            continuousSearch.cancel(false);
            continuousSearch = null;
        }
    }

    /**
     * A positive timeout turns discoverability off again when it passes, and reports
     * discoveryComplete then.
     */
    synchronized void setDiscoverable(boolean on, int timeoutMillis) {
        if (discoverableTimeout != null) {
            discoverableTimeout.cancel(false);
            discoverableTimeout = null;
        }
        discoverable = on;
        if (on) {
            announce();
            if (timeoutMillis > 0 && scheduler != null) {
                discoverableTimeout = scheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        setDiscoverable(false, 0);
                        registrar.onDiscoveryComplete(EXPLORER_ID);
                    }
                }, timeoutMillis, TimeUnit.MILLISECONDS);
            }
        } else {
            send(BYEBYE, Collections.<Description>emptyList());
        }
    }

    private void send(byte type, List<Description> services) {
        DatagramSocket current;
        InetSocketAddress to;
        synchronized (this) {
            current = socket;
            to = target;
        }
        if (current == null) {
            return;
        }
        try {
            byte[] data = encode(type, WhisperLinkUtil.getLocalDevice(false), services);
            current.send(new DatagramPacket(data, data.length, to));
        } catch (IOException | TException e) {
            Log.warning(TAG, "Could not send discovery message " + type, e);
        }
    }

    private void receive(DatagramSocket listening) {
        byte[] buffer = new byte[MAX_MESSAGE_BYTES];
        while (!listening.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                listening.receive(packet);
            } catch (IOException e) {
                if (!listening.isClosed()) {
                    Log.warning(TAG, "Receive failed", e);
                }
                continue;
            }
            Message message;
            try {
                message = decode(packet.getData(), packet.getLength());
            } catch (TException e) {
                Log.debug(TAG, "Ignored a datagram from " + packet.getSocketAddress() + ": " + e.getMessage());
                continue;
            }
            if (message.device == null || WhisperLinkUtil.isLocalDevice(message.device)) {
                continue;
            }
            handle(message);
        }
    }

    private void handle(Message message) {
        switch (message.type) {
            case ALIVE:
                registrar.updateRemoteDevice(message.device, message.services, EXPLORER_ID);
                break;
            case BYEBYE:
                registrar.removeRemoteDevice(message.device.uuid, EXPLORER_ID);
                break;
            case SEARCH:
                announce();
                break;
            default:
                Log.debug(TAG, "Unknown discovery message type " + message.type);
                break;
        }
    }

    /**
     * Writes a discovery message.
     */
    public static byte[] encode(byte type, Device device, List<Description> services) throws TException {
        TMemoryBuffer buffer = new TMemoryBuffer(512);
        TProtocol protocol = new TBinaryProtocol(buffer);
        protocol.writeString(MAGIC);
        protocol.writeByte(type);
        device.write(protocol);
        protocol.writeListBegin(new TList(TType.STRUCT, services.size()));
        for (Description description : services) {
            description.write(protocol);
        }
        protocol.writeListEnd();
        byte[] data = new byte[buffer.length()];
        System.arraycopy(buffer.getArray(), 0, data, 0, data.length);
        return data;
    }

    /**
     * Reads a discovery message.
     *
     * @throws TException when the bytes are not a discovery message
     */
    public static Message decode(byte[] data, int length) throws TException {
        TProtocol protocol = new TBinaryProtocol(new TMemoryInputTransport(data, 0, length), length, length, false, true);
        if (!MAGIC.equals(protocol.readString())) {
            throw new TException("Not a discovery message");
        }
        byte type = protocol.readByte();
        Device device = new Device();
        device.read(protocol);
        TList list = protocol.readListBegin();
        List<Description> services = new ArrayList<Description>(list.size);
        for (int i = 0; i < list.size; i++) {
            Description description = new Description();
            description.read(protocol);
            services.add(description);
        }
        protocol.readListEnd();
        return new Message(type, device, services);
    }
}
