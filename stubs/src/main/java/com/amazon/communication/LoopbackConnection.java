// Stand-in for TComm (amazon.communication), the cloud device-messaging service of another product, which
// cannot be had. Only the members the app calls; messages travel in this process through
// com.amazon.communication.LoopbackGateway.
package com.amazon.communication;

import amazon.communication.Message;
import amazon.communication.connection.Connection;
import amazon.communication.connection.IllegalConnectionStateException;
import amazon.communication.identity.EndpointIdentity;

import com.amazon.client.metrics.MetricEvent;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A connection from this device to an endpoint through the {@link LoopbackGateway}. It is open from the start
 * until released.
 */
class LoopbackConnection implements Connection {
    private final LoopbackGateway mGateway;
    private final EndpointIdentity mLocal;
    private final EndpointIdentity mRemote;
    private final AtomicInteger mState = new AtomicInteger(LoopbackGateway.STATE_OPEN);

    LoopbackConnection(final LoopbackGateway gateway, final EndpointIdentity local, final EndpointIdentity remote) {
        mGateway = gateway;
        mLocal = local;
        mRemote = remote;
    }

    @Override
    public int getConnectionState() {
        return mState.get();
    }

    @Override
    public void sendMessage(final Message message, final int channel, final MetricEvent metricEvent)
            throws IllegalConnectionStateException {
        if (mState.get() != LoopbackGateway.STATE_OPEN) {
            throw new IllegalConnectionStateException("Connection to " + mRemote + " is released");
        }
        mGateway.send(mLocal, mRemote, channel, message);
        if (metricEvent != null) {
            metricEvent.incrementCounter("MessageSent", 1.0);
        }
    }

    @Override
    public void release() {
        mState.set(LoopbackGateway.STATE_CLOSED);
    }

    @Override
    public String toString() {
        return "LoopbackConnection[" + mLocal + " -> " + mRemote + ", state=" + mState.get() + "]";
    }
}
