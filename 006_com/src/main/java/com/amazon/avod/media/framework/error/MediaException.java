package com.amazon.avod.media.framework.error;

import javax.annotation.Nullable;

/**
 * Base class of the checked exceptions raised by the media framework. Each carries the internal
 * error code that describes the failure.
 */
public class MediaException extends Exception {
    private static final long serialVersionUID = 7203356224578364119L;

    private final MediaInternalErrorCode mErrorCode;

    /**
     * @param errorCode The internal error code of this failure.
     * @param message The detail message, may be null.
     * @param cause The cause, may be null.
     */
    public MediaException(final MediaInternalErrorCode errorCode, @Nullable final String message,
            @Nullable final Throwable cause) {
        super(message, cause);
        mErrorCode = errorCode;
    }

    public MediaException(final MediaInternalErrorCode errorCode, @Nullable final String message) {
        this(errorCode, message, null);
    }

    public MediaException(final MediaInternalErrorCode errorCode, @Nullable final Throwable cause) {
        this(errorCode, cause == null ? null : cause.toString(), cause);
    }

    public MediaException(final MediaInternalErrorCode errorCode) {
        this(errorCode, null, null);
    }

    /**
     * @return The internal error code of this failure.
     */
    public MediaInternalErrorCode getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String toString() {
        return String.format("%s: %s (%s)", getClass().getSimpleName(), mErrorCode, getMessage());
    }
}
