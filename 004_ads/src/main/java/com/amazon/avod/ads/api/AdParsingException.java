package com.amazon.avod.ads.api;

/**
 * Thrown whenever a document cannot be parsed in any way; for example, a malformed
 * XML document, or a valid XML document whose schema validation fails.
 */
public class AdParsingException extends AdException {
    /**
     * Declared by AdBreakInfo.retrieveAdInfo alongside AdNetworkException, so a caller can tell a
     * document that failed to parse from a fetch that failed. The serial ID is fixed so serialized
     * instances stay readable.
     */
    private static final long serialVersionUID = -1548658059561864572L;

    /**
     * Constructor that takes a message and exception stack.
     * 
     * @param message The message specifying the nature of the exception
     * @param stack The exception stack for cause of the exception
     */
    public AdParsingException(final String message, final Throwable stack) {
        super(message, stack);
    }

    /**
     * Constructor that takes a message.
     * 
     * @param message The message specifying the nature of the exception
     */
    public AdParsingException(final String message) {
        super(message);
    }

    /**
     * Constructor that takes an exception stack.
     * 
     * @param stack The exception stack for cause of the exception
     */
    public AdParsingException(final Throwable stack) {
        super(stack);
    }

    /**
     * Default constructor.
     */
    public AdParsingException() {
        super();
    }

}
