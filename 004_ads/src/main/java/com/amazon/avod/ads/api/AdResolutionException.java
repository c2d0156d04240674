package com.amazon.avod.ads.api;

/**
 * Exception thrown when no valid Ad is able to be resolved
 * from an {@link AdBreakInfo} element's definition.
 */
public class AdResolutionException extends AdException {
    /**
     * Checked, like every AdException subclass, so any method throwing it must declare it. The
     * serial ID is fixed; changing it breaks deserialization of instances already written.
     */
    private static final long serialVersionUID = 3768655155336485572L;

    /**
     * Constructor that accepts a message and exception stack.
     * 
     * @param message Message specifying the exception's nature
     * @param stack The exception stack for the exception's cause
     */
    public AdResolutionException(final String message, final Throwable stack) {
        super(message, stack);
    }

    /**
     * Constructor that accepts a message.
     * 
     * @param message Message specifying the exception's nature
     */
    public AdResolutionException(final String message) {
        super(message);
    }

    /**
     * Constructor that accepts a exception stack.
     * 
     * @param stack The exception stack for the exception's cause
     */
    public AdResolutionException(final Throwable stack) {
        super(stack);
    }

    /**
     * Default constructor.
     */
    public AdResolutionException() {
        super();
    }
}
