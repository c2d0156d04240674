package com.amazon.avod.media.downloadservice.exceptions;

/**
 * A download failed while connecting or reading from the network.
 */
public class NetworkIOException extends Exception {
    private static final long serialVersionUID = 1L;

    public NetworkIOException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
