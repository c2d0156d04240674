/*
 * Keeps one DatagramSocket as the shared state of a Thrift transport. open creates it on a free
 * local port only if none exists. isOpen reports whether it exists and is still open. close closes
 * it and drops the reference, so a later open makes a new socket.
 */
package com.amazon.whisperlink.transport.udp;

import java.net.DatagramSocket;
import java.net.SocketException;

import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/** Base class for UDP transport implementations. */
abstract public class TUdpBase extends TTransport {
    protected DatagramSocket socket = null;

    @Override
    public boolean isOpen() {
        if (socket != null) {
            return !socket.isClosed();
        }

        return false;
    }

    @Override
    public void open() throws TTransportException {
        if (socket == null) {
            try {
                socket = new DatagramSocket();
            } catch (SocketException e) {
                throw new TTransportException("Could not open a datagram socket");
            }
        }
    }

    @Override
    public void close() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

}
