package com.amazon.whisperlink.port.android.transport.tcomm;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * An incoming message of a WhisperLink socket over TComm (the format of
 * {@link TCommOutputProtocol}). Messages order by sequence number.
 */
public class TCommInputProtocol implements Comparable<TCommInputProtocol> {
    private final TCommMessageType type;
    private final String socketId;
    private final int responseChannel;
    private final String deviceSerialNumber;
    private final String deviceType;
    private final long sequenceNumber;
    private final ByteArrayInputStream body;

    /**
     * @throws IOException when the bytes are not a message
     */
    public TCommInputProtocol(byte[] message) throws IOException {
        body = new ByteArrayInputStream(message);
        DataInputStream header = new DataInputStream(body);
        byte version = header.readByte();
        if (version != TCommOutputProtocol.VERSION) {
            throw new IOException("Unknown message version " + version);
        }
        type = TCommMessageType.fromWireValue(header.readByte());
        if (type == null) {
            throw new IOException("Unknown message type");
        }
        socketId = header.readUTF();
        responseChannel = header.readInt();
        deviceSerialNumber = header.readUTF();
        deviceType = header.readUTF();
        sequenceNumber = header.readLong();
    }

    public TCommMessageType getType() {
        return type;
    }

    public String getSocketId() {
        return socketId;
    }

    public int getResponseChannel() {
        return responseChannel;
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * @return the socket bytes not read yet
     */
    public synchronized int getAvailableBytes() {
        return body.available();
    }

    public synchronized int read(byte[] buf, int off, int len) throws IOException {
        int read = body.read(buf, off, len);
        return read < 0 ? 0 : read;
    }

    @Override
    public int compareTo(TCommInputProtocol other) {
        return sequenceNumber < other.sequenceNumber ? -1 : (sequenceNumber == other.sequenceNumber ? 0 : 1);
    }
}
