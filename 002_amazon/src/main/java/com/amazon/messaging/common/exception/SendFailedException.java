package com.amazon.messaging.common.exception;

/**
 * Thrown when a failure occurs trying to send data over an existing connection.
 */
public class SendFailedException extends ConnectionException {

    /**
     * Constructs a new exception with the specified detail message.
     *
     * @param   message   the detail message.
     */
    public SendFailedException(String message) {
        super(message);
    }

    /**
     * Constructs a new exception with the specified cause.
     *
     * @param  throwable root cause.
     */
    public SendFailedException(final Throwable throwable) {
        // With only a cause, the message is the cause's toString(), or null for a null cause, as
        // Throwable(Throwable) does.
        super(throwable);
    }

    /**
     * Constructs a new exception with the specified detail message and cause.
     *
     * @param  message the detail message.
     * @param  cause root cause.
     */
    public SendFailedException(String message, Throwable cause) {
        // Keeps the caller's message and the cause together, so the log shows both what was being
        // sent and why it failed.
        super(message, cause);
    }
}
