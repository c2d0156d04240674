package com.amazon.whisperlink.exception;

/**
 * A failed attempt that is worth one more try, such as a connection refused for a protocol the peer
 * does not speak.
 */
public class RetryableException extends Exception {
    private static final long serialVersionUID = 1L;

    public RetryableException(String message) {
        super(message);
    }
}
