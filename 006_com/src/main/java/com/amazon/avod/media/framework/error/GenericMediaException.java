package com.amazon.avod.media.framework.error;

import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.error.StandardErrorCode;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A {@link MediaException} for failures that carry no more specific error code than
 * {@link GenericError#UNKNOWN_ERROR}.
 */
public class GenericMediaException extends MediaException {
    private static final long serialVersionUID = -2415066379101875440L;

    /**
     * The one internal error code of this exception.
     */
    public enum GenericError implements MediaInternalErrorCode {
        UNKNOWN_ERROR;

        @Override
        public MediaErrorCode getExternalCode() {
            return StandardErrorCode.UNKNOWN_ERROR;
        }
    }

    public GenericMediaException(@Nonnull final Throwable cause) {
        super(GenericError.UNKNOWN_ERROR, cause);
    }

    public GenericMediaException(@Nonnull final String message) {
        super(GenericError.UNKNOWN_ERROR, message);
    }

    /**
     * Returns the given throwable if it already is a {@link MediaException}, and otherwise wraps it
     * in a {@link GenericMediaException}, so callers can always rethrow a MediaException.
     *
     * @param throwable The failure to wrap.
     * @return A MediaException for the failure.
     */
    @Nonnull
    public static MediaException wrapIfNeeded(@Nonnull final Throwable throwable) {
        Preconditions.checkNotNull(throwable, "throwable");
        if (throwable instanceof MediaException) {
            return (MediaException) throwable;
        }
        return new GenericMediaException(throwable);
    }
}
