package com.amazon.avod.ads.api;

/**
 * Exception generated when a {@link AdInfo} element is not playable upon the device.
 */
public class AdTypeException extends AdException {
    /**
     * Separate from AdParsingException: this one signals an ad that cannot play on the device, not
     * a document that cannot be read. The serial ID is fixed for serialization compatibility.
     */
    private static final long serialVersionUID = -5395880860351914228L;

    /**
     * Constructor that accepts a message and exception stack.
     * 
     * @param message Message specifying the exception's nature
     * @param stack The exception stack for the exception's cause
     */
    public AdTypeException(final String message, final Throwable stack) {
        super(message, stack);
    }

    /**
     * Constructor that accepts a message.
     * 
     * @param message Message specifying the exception's nature
     */
    public AdTypeException(final String message) {
        super(message);
    }

    /**
     * Constructor that accepts a exception stack.
     * 
     * @param stack The exception stack for the exception's cause
     */
    public AdTypeException(final Throwable stack) {
        super(stack);
    }

    /**
     * Default constructor.
     */
    public AdTypeException() {
        super();
    }
}
