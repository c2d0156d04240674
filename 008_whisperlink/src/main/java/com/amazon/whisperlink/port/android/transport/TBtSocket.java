package com.amazon.whisperlink.port.android.transport;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;

import org.apache.thrift.transport.TIOStreamTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * A transport over a Bluetooth RFCOMM socket that this side connects on open.
 */
public class TBtSocket extends TIOStreamTransport {
    protected final BluetoothSocket socket;

    public TBtSocket(BluetoothSocket socket) {
        this.socket = socket;
    }

    public BluetoothSocket getSocket() {
        return socket;
    }

    @Override
    public boolean isOpen() {
        return socket.isConnected() && inputStream_ != null && outputStream_ != null;
    }

    @Override
    public void open() throws TTransportException {
        try {
            if (!socket.isConnected()) {
                socket.connect();
            }
            attachStreams();
        } catch (IOException e) {
            close();
            throw new TTransportException(TTransportException.NOT_OPEN, "Could not connect the Bluetooth socket", e);
        }
    }

    protected void attachStreams() throws IOException {
        inputStream_ = socket.getInputStream();
        outputStream_ = socket.getOutputStream();
    }

    @Override
    public void close() {
        super.close();
        try {
            socket.close();
        } catch (IOException e) {
            // Closing a socket that failed to connect may fail as well; nothing is left to release.
        }
    }
}
