package com.amazon.sics;

/**
 * Thrown when the cache is used before it has reported ready, or after it was shut down.
 */
public class SicsNotReadyException extends SicsException {
    private static final long serialVersionUID = 1L;

    public SicsNotReadyException() {
        super("The SICS cache is not ready");
    }
}
