package com.amazon.avod.ads.api;

/**
 * Superclass for all exceptions thrown by the AdInfo Library.
 */
public abstract class AdException extends Exception {
    /**
     * Abstract, so callers can catch this type while the concrete subclasses are what gets thrown.
     * The serial ID is fixed so that serialized instances stay readable.
     */
    private static final long serialVersionUID = -8567668498554490122L;

    /**
     * Default Constructor.
     */
    public AdException() {
    }

    /**
     * Constructor that takes both a message and exception stack.
     * 
     * @param message Message specifying the nature of the exception
     * @param stack The exception stack for the cause of this exception
     */
    public AdException(final String message, final Throwable stack) {
        super(message, stack);
    }

    /**
     * Constructor that takes a message.
     * 
     * @param message Message specifying the nature of the exception
     */
    public AdException(final String message) {
        super(message);
    }

    /**
     * Constructor that takes an exception stack only.
     * 
     * @param stack The exception stack for the cause of this exception
     */
    public AdException(final Throwable stack) {
        super(stack);
    }
}
