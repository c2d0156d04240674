package com.amazon.whisperlink.port.android.transport;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;

import org.apache.thrift.transport.TTransportException;

/**
 * The transport of a Bluetooth connection accepted by a server socket; it is connected already.
 */
public class TBtReceiverSocket extends TBtSocket {

    public TBtReceiverSocket(BluetoothSocket socket) throws TTransportException {
        super(socket);
        try {
            attachStreams();
        } catch (IOException e) {
            throw new TTransportException(TTransportException.NOT_OPEN, "Accepted Bluetooth socket has no streams", e);
        }
    }

    @Override
    public void open() throws TTransportException {
        if (!isOpen()) {
            throw new TTransportException(TTransportException.NOT_OPEN, "Accepted Bluetooth socket is closed");
        }
    }
}
