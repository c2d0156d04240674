package com.amazon.avod.media.downloadservice.exceptions;

/**
 * A download could not start because the device has no data connection.
 */
public class NoDataConnectionException extends Exception {
    private static final long serialVersionUID = 1L;

    public NoDataConnectionException(final String message) {
        super(message);
    }
}
