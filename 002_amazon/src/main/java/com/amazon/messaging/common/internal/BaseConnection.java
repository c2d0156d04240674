/*
 * Keeps the listener list shared by connection implementations and passes connection status
 * changes on to every listener in it. Subclasses supply connect, isConnected and send, and call
 * notify when their state changes. A listener added while the connection is already up gets an
 * immediate onConnect. release sends one final disconnect to all listeners and then drops them.
 */
package com.amazon.messaging.common.internal;

import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.ConnectionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connection abstract built-in details common to all connections.
 */
public abstract class BaseConnection implements Connection {
    /**
     * CopyOnWriteArrayList lets notify iterate a snapshot while other threads add or remove
     * listeners, so the loop never sees a ConcurrentModificationException.
     */
    private final List<ConnectionListener> mListeners = new CopyOnWriteArrayList<ConnectionListener>();

    /**
     * {@inheritDoc}
     */
    @Override
    public void addConnectionListener(final ConnectionListener listener) {
        // The duplicate check uses equals, so a listener registered twice is kept once and gets
        // one callback per status change.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);

            // A late listener would otherwise never learn of a connection that is already up,
            // because no further CONNECTED notification is sent for it.
            if (isConnected()) {
                listener.onConnect(this);
            }
        } else {
            DLog.log("Duplicate listener detected... skipping.");
        }
    }

    /**
     * @see com.amazon.messaging.common.internal.Connection#removeConnectionListener(com.amazon.messaging.common.ConnectionListener)
     */
    @Override
    public void removeConnectionListener(ConnectionListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Notify listeners of the passed connection status.
     *
     * @param connectionStatus connection status
     */
    protected synchronized void notify(final ConnectionStatus connectionStatus) {
        for (final ConnectionListener listener : mListeners) {
            try {
                if (connectionStatus == ConnectionStatus.CONNECTED) {
                    listener.onConnect(this);
                } else {
                    listener.onDisconnect(this);
                }
            } catch (RuntimeException rex) {
                // Rethrowing ends the loop, so listeners later in the list are not told about this
                // status at all.
                DLog.exceptionf(rex, "connectionStatus = %s", connectionStatus);
                throw rex;
            }
        }
    }

    /**
     * @see com.amazon.messaging.common.internal.Connection#release()
     */
    @Override
    public void release() {
        // notify must run before clear; with the order swapped, no listener would receive the
        // final disconnect.
        notify(ConnectionStatus.DISCONNECTED);
        mListeners.clear();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return String.format("[%s: connected=%s]", getClass().getSimpleName(), isConnected());
    }
}
