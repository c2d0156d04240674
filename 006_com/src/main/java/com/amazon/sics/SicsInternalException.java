package com.amazon.sics;

/**
 * Failure of a transition inside the cache. The overlord turns it into a {@link SicsError} for the
 * observers.
 */
class SicsInternalException extends Exception {
    private static final long serialVersionUID = 1L;

    private final SicsError.Type errorType;
    private final String description;

    SicsInternalException(final SicsError.Type errorType, final String description) {
        this(errorType, description, null);
    }

    SicsInternalException(final SicsError.Type errorType, final String description, final Throwable relatedThrowable) {
        super(description, relatedThrowable);
        this.errorType = errorType;
        this.description = description;
    }

    SicsError.Type getErrorType() {
        return errorType;
    }

    String getDescription() {
        return description;
    }

    Throwable getRelatedThrowable() {
        return getCause();
    }

    @Override
    public String toString() {
        return "SicsInternalException[" + errorType + ": " + description + "]";
    }
}
