package com.amazon.sics;

/**
 * Base of the checked exceptions the cache throws to its users.
 */
public class SicsException extends Exception {
    private static final long serialVersionUID = 1L;

    public SicsException(final String message) {
        super(message);
    }

    public SicsException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
