package com.amazon.bolthttp;

import java.io.IOException;

/**
 * Signals that the attempt to connect to the server has timed out.
 */
public class ConnectivityTimeoutException extends IOException {
    /**
     * Extends IOException, so callers that catch IOException also catch connection timeouts.
     */
    private static final long serialVersionUID = 8090739361161926439L;

    /**
     * Constructs a new ConnectivityTimeoutException with null as its detail message.
     */
    public ConnectivityTimeoutException() {}

    /**
     * Constructs a new ConnectivityTimeoutException with the given detail message.
     * @param message The detail message.
     */
    public ConnectivityTimeoutException(final String message) {
        super(message);
    }
}
