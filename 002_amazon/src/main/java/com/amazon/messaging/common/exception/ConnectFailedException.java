package com.amazon.messaging.common.exception;

/**
 * Thrown when a failure occurs trying to establish a connection.
 */
public class ConnectFailedException extends ConnectionException {

    /**
     * Constructs a new exception with the specified detail message.
     *
     * @param   message   the detail message.
     */
    public ConnectFailedException(String message) {
        // Both the detail message and the cause are supplied here, so a caller keeps its own
        // wording along with the original stack trace.
        super(message);
    }

    /**
     * Constructs a new exception with the specified cause.
     *
     * @param  throwable root cause.
     */
    public ConnectFailedException(final Throwable throwable) {
        // Throwable(Throwable) sets the message to the cause's toString(), or to null when the
        // cause is null.
        super(throwable);
    }

    /**
     * Constructs a new exception with the specified detail message and cause.
     *
     * @param  message the detail message.
     * @param  cause root cause.
     */
    public ConnectFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
