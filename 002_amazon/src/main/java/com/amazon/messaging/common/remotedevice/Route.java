package com.amazon.messaging.common.remotedevice;

/**
 * The transport on which a {@link RemoteDevice} was discovered and through which it is reached.
 */
public enum Route {
    /**
     * This device itself.
     */
    LOCAL,

    /**
     * The cloud messaging gateway.
     */
    TCOMM,

    /**
     * The local network, through WhisperPlay.
     */
    WHISPERPLAY
}
