package com.amazon.sics;

/**
 * An error that happened while an image moved between states, as reported to
 * {@link ISicsObserver#onSicsError(ISicsImage, SicsError)}.
 */
public class SicsError {
    /**
     * Kinds of errors.
     */
    public enum Type {
        /** The image could not be downloaded. */
        DownloadError,
        /** The downloaded or local image file could not be opened or read. */
        OpenFileError,
        /** The file could not be decoded as an image. */
        DecodeError,
        /** More images were asked to be held than the cache has room for. */
        CacheOverflowError,
        /** Anything else. */
        Other
    }

    private final IFileIdentifier fileIdentifier;
    private final String description;
    private final Throwable relatedThrowable;
    private final Type errorType;

    public SicsError(final IFileIdentifier fileIdentifier, final String description, final Throwable relatedThrowable,
            final Type errorType) {
        this.fileIdentifier = fileIdentifier;
        this.description = description;
        this.relatedThrowable = relatedThrowable;
        this.errorType = errorType;
    }

    public IFileIdentifier getFileIdentifier() {
        return fileIdentifier;
    }

    public String getDescription() {
        return description;
    }

    public Throwable getRelatedThrowable() {
        return relatedThrowable;
    }

    public Type getErrorType() {
        return errorType;
    }

    @Override
    public String toString() {
        return "SicsError[" + errorType + ": " + description + ", file=" + fileIdentifier
                + (relatedThrowable == null ? "" : ", cause=" + relatedThrowable) + "]";
    }
}
