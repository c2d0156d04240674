package com.amazon.whisperlink.port.android.transport.tcomm;

/**
 * Kinds of the messages a WhisperLink socket over TComm sends: OPEN starts (and acknowledges) a
 * socket, WHISPERLINK_MESSAGE carries its bytes, CLOSE ends it.
 */
public enum TCommMessageType {
    OPEN(1),
    WHISPERLINK_MESSAGE(2),
    CLOSE(3);

    private final int wireValue;

    TCommMessageType(int wireValue) {
        this.wireValue = wireValue;
    }

    public int getWireValue() {
        return wireValue;
    }

    /**
     * @return the type of the wire value, or null
     */
    public static TCommMessageType fromWireValue(int wireValue) {
        for (TCommMessageType type : values()) {
            if (type.wireValue == wireValue) {
                return type;
            }
        }
        return null;
    }
}
