package com.amazon.messaging.common.exception;

/**
 * Thrown when the data of a message cannot be built or is invalid.
 */
public class InvalidDataException extends ConnectionException {

    /**
     * Constructs a new exception with the specified detail message.
     *
     * @param   message   the detail message.
     */
    public InvalidDataException(String message) {
        super(message);
    }

    /**
     * Constructs a new exception with the specified cause.
     *
     * @param  throwable root cause.
     */
    public InvalidDataException(final Throwable throwable) {
        super(throwable);
    }

    /**
     * Constructs a new exception with the specified detail message and cause.
     *
     * @param  message the detail message.
     * @param  cause root cause.
     */
    public InvalidDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
