package com.amazon.sics;

/**
 * Thrown when an image is asked for a combination of states that cannot exist, such as cold start
 * ready while not loaded.
 */
public class SicsIllegalStateException extends SicsException {
    private static final long serialVersionUID = 1L;

    public SicsIllegalStateException(final String message) {
        super(message);
    }
}
