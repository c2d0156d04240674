package com.amazon.avod.playback;

/**
 * Thrown when a renderer cannot report a valid timestamp (for example before it rendered anything).
 */
public class InvalidRendererTimestampException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidRendererTimestampException(final String message) {
        super(message);
    }
}
