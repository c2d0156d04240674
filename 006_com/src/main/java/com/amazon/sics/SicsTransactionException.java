package com.amazon.sics;

/**
 * Thrown when a transaction is used wrongly or cannot be committed.
 */
public class SicsTransactionException extends SicsException {
    private static final long serialVersionUID = 1L;

    private final SicsError.Type mErrorType;

    public SicsTransactionException(final String message, final SicsError.Type errorType) {
        super(message);
        mErrorType = errorType;
    }

    /**
     * @return what kind of failure this is.
     */
    public SicsError.Type getErrorType() {
        return mErrorType;
    }
}
