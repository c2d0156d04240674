package com.amazon.avod.ads.api;

/**
 * Thrown when there is a problem communicating with the AdInfo server. This can be
 * the result of an error code being returned from the server, slow network latency,
 * or byte stream manipulations.
 */
public class AdNetworkException extends AdException {
    /**
     * Declared by beacon sends and by AdBreakInfo.retrieveAdInfo. Callers can catch it apart from
     * AdParsingException, which retrieveAdInfo also declares. The serial ID is fixed for
     * serialization compatibility.
     */
    private static final long serialVersionUID = 588721250965863821L;

    /**
     * Default constructor.
     */
    public AdNetworkException() {
    }

    /**
     * Constructor that takes a message specifying the exception's nature.
     * 
     * @param message message specifying the exception's nature
     */
    public AdNetworkException(final String message) {
        super(message);
    }

    /**
     * Constructor that takes an exception stack.
     * 
     * @param stack The exception stack that generated this exception
     */
    public AdNetworkException(final Throwable stack) {
        super(stack);
    }

    /**
     * Constructor that takes a message and an exception stack.
     * 
     * @param message message specifying the exception's nature
     * @param stack The exception stack that generated this exception
     */
    public AdNetworkException(final String message, final Throwable stack) {
        super(message, stack);
    }
}
