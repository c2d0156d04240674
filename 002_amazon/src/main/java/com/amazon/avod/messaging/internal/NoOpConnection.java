/*
 * A Connection that does nothing: connect, release, send and both listener methods return without
 * any effect. isConnected always reports false, so callers never treat it as a live link.
 */
package com.amazon.avod.messaging.internal;

import com.amazon.messaging.common.ConnectionListener;
import com.amazon.messaging.common.internal.Connection;

/**
 * {@link Connection} implementation which doesn't do anything really.
 *
 */
public class NoOpConnection implements Connection {
    @Override
    public void connect() {
    }

    @Override
    public void release() {
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void send(final byte[] command) {
    }

    @Override
    public void addConnectionListener(final ConnectionListener listener) {
    }

    @Override
    public void removeConnectionListener(final ConnectionListener listener) {
    }

}
