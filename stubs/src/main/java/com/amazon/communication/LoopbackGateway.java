// Stand-in for TComm (amazon.communication), the cloud device-messaging service of another product, which
// cannot be had. Only the members the app calls; messages travel in this process through
// com.amazon.communication.LoopbackGateway.
package com.amazon.communication;

import amazon.communication.GatewayConnectivity;
import amazon.communication.Message;
import amazon.communication.MessageHandler;
import amazon.communication.connection.Connection;
import amazon.communication.identity.EndpointIdentity;

import android.util.Log;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The messaging gateway of the stand-in, inside this process. Each endpoint (this device, or a stand-in device
 * that registers its own identity) registers a {@link MessageHandler} per channel; a message sent to an endpoint
 * is handed to the handler of its channel, in order, on the gateway's own thread. A message for an endpoint
 * that has no handler on the channel is dropped, as the cloud drops messages for an offline device. The
 * gateway is always connected.
 */
public final class LoopbackGateway implements GatewayConnectivity {
    private static final String TAG = "TCommLoopback";
    /** {@link Connection#getConnectionState()} of an open connection. */
    static final int STATE_OPEN = 2;
    /** {@link Connection#getConnectionState()} of a released connection. */
    static final int STATE_CLOSED = 3;

    private static final LoopbackGateway INSTANCE = new LoopbackGateway();

    private final ConcurrentMap<String, MessageHandler> mHandlers = new ConcurrentHashMap<String, MessageHandler>();
    private final List<GatewayConnectivityMonitor> mMonitors = new CopyOnWriteArrayList<GatewayConnectivityMonitor>();
    private final ExecutorService mDeliveryExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(final Runnable runnable) {
            final Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    private LoopbackGateway() {
    }

    public static LoopbackGateway getInstance() {
        return INSTANCE;
    }

    /**
     * Routes the messages that arrive for the endpoint on the channel to the handler.
     *
     * @return false if another handler already holds the channel of the endpoint
     */
    public boolean registerMessageHandler(final EndpointIdentity endpoint, final int channel,
            final MessageHandler handler) {
        if (handler == null) {
            throw new IllegalArgumentException("handler must not be null");
        }
        final MessageHandler previous = mHandlers.putIfAbsent(key(endpoint, channel), handler);
        return previous == null || previous == handler;
    }

    /**
     * Stops routing the messages of the channel of the endpoint.
     */
    public void deregisterMessageHandler(final EndpointIdentity endpoint, final int channel) {
        mHandlers.remove(key(endpoint, channel));
    }

    /**
     * Hands a message to the handler that the receiver registered on the channel, on the gateway's thread.
     */
    public void send(final EndpointIdentity sender, final EndpointIdentity receiver, final int channel,
            final Message message) {
        final String key = key(receiver, channel);
        mDeliveryExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final MessageHandler handler = mHandlers.get(key);
                if (handler == null) {
                    Log.w(TAG, "No endpoint " + receiver + " on channel " + channel + ": message dropped");
                    return;
                }
                try {
                    handler.onMessage(sender, message);
                } catch (final RuntimeException e) {
                    Log.e(TAG, "Handler of " + key + " failed", e);
                }
            }
        });
    }

    /**
     * Opens a connection from the local endpoint to the remote one and tells the listener it is open.
     */
    LoopbackConnection openConnection(final EndpointIdentity local, final EndpointIdentity remote,
            final Connection.ConnectionListener listener) {
        final LoopbackConnection connection = new LoopbackConnection(this, local, remote);
        if (listener != null) {
            listener.onOpened(connection);
        }
        return connection;
    }

    @Override
    public int getGatewayConnectionState() {
        return STATE_OPEN;
    }

    @Override
    public void registerGatewayConnectivityMonitor(final GatewayConnectivityMonitor monitor) {
        if (monitor == null) {
            throw new IllegalArgumentException("monitor must not be null");
        }
        if (!mMonitors.contains(monitor)) {
            mMonitors.add(monitor);
        }
    }

    @Override
    public void deregisterGatewayConnectivityMonitor(final GatewayConnectivityMonitor monitor) {
        if (!mMonitors.remove(monitor)) {
            throw new IllegalArgumentException("Monitor is not registered: " + monitor);
        }
    }

    private static String key(final EndpointIdentity endpoint, final int channel) {
        if (endpoint == null) {
            throw new IllegalArgumentException("endpoint must not be null");
        }
        return endpoint + "#" + channel;
    }
}
