package com.amazon.whisperlink.port.android.transport.tcomm;

import amazon.communication.Message;
import amazon.communication.MessageFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * An outgoing message of a WhisperLink socket over TComm. It starts with a header: version byte,
 * message type, socket id, the channel answers go to, the sender's serial number and device type,
 * and the sequence number; the socket's bytes follow.
 */
public class TCommOutputProtocol {
    static final byte VERSION = 1;

    /**
     * Changes the bytes of a message on their way into TComm and back.
     */
    public interface MessageWrapper {
        /**
         * @return what TComm carries for the message bytes
         */
        byte[] wrap(byte[] message);

        /**
         * @return the message bytes in what TComm delivered
         * @throws IOException when the payload is not a wrapped message
         */
        byte[] unwrap(byte[] payload) throws IOException;
    }

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final MessageWrapper messageWrapper;

    public TCommOutputProtocol(TCommMessageType type, String socketId, int responseChannel, String deviceSerialNumber,
            String deviceType, long sequenceNumber) throws IOException {
        this(type, socketId, responseChannel, deviceSerialNumber, deviceType, sequenceNumber, null);
    }

    public TCommOutputProtocol(TCommMessageType type, String socketId, int responseChannel, String deviceSerialNumber,
            String deviceType, long sequenceNumber, MessageWrapper messageWrapper) throws IOException {
        this.messageWrapper = messageWrapper;
        DataOutputStream header = new DataOutputStream(bytes);
        header.writeByte(VERSION);
        header.writeByte(type.getWireValue());
        header.writeUTF(socketId);
        header.writeInt(responseChannel);
        header.writeUTF(deviceSerialNumber == null ? "" : deviceSerialNumber);
        header.writeUTF(deviceType == null ? "" : deviceType);
        header.writeLong(sequenceNumber);
        header.flush();
    }

    /**
     * Appends socket bytes to the message.
     */
    public void write(byte[] buf, int off, int len) {
        bytes.write(buf, off, len);
    }

    /**
     * @return the message to hand to TComm
     */
    public Message getMessage() {
        byte[] payload = bytes.toByteArray();
        if (messageWrapper != null) {
            payload = messageWrapper.wrap(payload);
        }
        return MessageFactory.createMessage(ByteBuffer.wrap(payload));
    }
}
