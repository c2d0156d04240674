package com.amazon.whisperlink.transport.udp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;

import org.apache.thrift.transport.TTransportException;

/** Protocol writer for UDP transport: each flush sends what was written since as one datagram. */
public class TUdpWriter extends TUdpBase {
    private final InetSocketAddress destination;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public TUdpWriter(String host, int port) {
        this.destination = new InetSocketAddress(host, port);
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        throw new UnsupportedOperationException("Read operation is not supported on an UDP writer");
    }

    @Override
    public synchronized void write(byte[] buf, int off, int len) throws TTransportException {
        pending.write(buf, off, len);
    }

    @Override
    public synchronized void flush() throws TTransportException {
        if (!isOpen()) {
            throw new TTransportException(TTransportException.NOT_OPEN, "UDP writer is not open");
        }
        if (pending.size() == 0) {
            return;
        }
        byte[] data = pending.toByteArray();
        pending.reset();
        try {
            socket.send(new DatagramPacket(data, data.length, destination));
        } catch (IOException e) {
            throw new TTransportException("Could not send to " + destination, e);
        }
    }
}
