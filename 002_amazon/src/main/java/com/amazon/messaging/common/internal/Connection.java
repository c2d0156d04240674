package com.amazon.messaging.common.internal;

import com.amazon.messaging.common.ConnectionListener;
import com.amazon.messaging.common.exception.ConnectionException;

/**
 * Base interface for all common transport connections to SecureMessageGateway
 */
public interface Connection {
    /**
     * Status of a {@link Connection}
     */
    public enum ConnectionStatus { CONNECTED, DISCONNECTED }

    /**
     * Establishes a new connection with the remote host if it is not already connected. If already connected, this is a
     * no-op. Connect can be called more than once, if the remote host does not establish a new connection, this will be
     * a no-op.
     *
     * @throws ConnectionException if the connection cannot be established
     */
    void connect() throws ConnectionException;

    /**
     * @return <code>true</code> if this connection is currently established <code>false</code> otherwise.
     */
    boolean isConnected();

    /**
     * Sends this byte array as a single message to the remote host.
     *
     * @param byteArray serialized bytes
     * @throws ConnectionException not connected, cannot flush buffer, everything else
     */
    void send (byte[] byteArray) throws ConnectionException;

    /**
     * Adds a listener to the connection to inform when status changes. <b>NOTE: Callers should always
     * {@link #removeConnectionListener(ConnectionListener) unregister} when finished to prevent leaking objects</b>.
     *
     * @param listener never <code>null</code>
     */
    void addConnectionListener(ConnectionListener listener);

    /**
     * Removes previously added listener from this connection.
     *
     * @param listener never <code>null</code>
     */
    void removeConnectionListener(ConnectionListener listener);

    /**
     * Close and release any resources used by this connection.
     */
    void release();
}
