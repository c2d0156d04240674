package com.amazon.messaging.common.exception;

/**
 * Thrown when a connection is not established in the time allowed.
 */
public class ConnectionTimeoutException extends ConnectionException {

    /**
     * Constructs a new exception with the specified detail message.
     *
     * @param   message   the detail message.
     */
    public ConnectionTimeoutException(String message) {
        super(message);
    }

    /**
     * Constructs a new exception with the specified cause.
     *
     * @param  throwable root cause.
     */
    public ConnectionTimeoutException(final Throwable throwable) {
        super(throwable);
    }

    /**
     * Constructs a new exception with the specified detail message and cause.
     *
     * @param  message the detail message.
     * @param  cause root cause.
     */
    public ConnectionTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
