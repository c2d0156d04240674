package com.amazon.messaging.common.exception;

/**
 * Base exception class for connection related exceptions.
 */
public abstract class ConnectionException extends Exception {

    /**
     * Constructs a new exception with the specified detail message.
     *
     * @param   message   the detail message.
     */
    protected ConnectionException(String message) {
        // The class is abstract and its constructors are protected, so code can catch this type
        // but any instance must be a subclass.
        super(message);
    }

    /**
     * Constructs a new exception with the specified detail message and cause.
     *
     * @param  message the detail message.
     * @param  cause root cause.
     */
    protected ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs a new exception with the specified cause.
     *
     * @param  throwable root cause.
     */
    protected ConnectionException(Throwable throwable) {
        // As in Throwable, the message becomes the cause's toString(), or null if no cause is
        // given.
        super(throwable);
    }
}
