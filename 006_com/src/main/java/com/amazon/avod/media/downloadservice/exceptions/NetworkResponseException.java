package com.amazon.avod.media.downloadservice.exceptions;

/**
 * The server answered a download with a response other than success.
 */
public class NetworkResponseException extends Exception {
    private static final long serialVersionUID = 1L;

    public NetworkResponseException(final String message) {
        super(message);
    }
}
