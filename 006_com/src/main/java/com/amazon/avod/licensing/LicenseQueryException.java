package com.amazon.avod.licensing;

import com.amazon.avod.media.MediaApi;
import com.amazon.avod.media.error.MediaErrorCode;

import javax.annotation.Nonnull;

/**
 * Represents an exception that occurred while acquiring license state.
 */
@MediaApi
public class LicenseQueryException extends Exception {
    /**
     * Keep this value fixed; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = -815972966755182102L;
    private final MediaErrorCode mErrorCode;

    /**
     * Create a new LicenseQueryException.
     *
     * @param errorCode The error code which mapped to this exception.
     * @param detailMessage The detailed message for this exception.
     * @param cause The root cause for this exception, if any.
     */
    public LicenseQueryException(final MediaErrorCode errorCode, final String detailMessage, final Throwable cause) {
        // Message and cause go to Exception, so getMessage() and getCause() return them; the error
        // code is kept separately.
        super(detailMessage, cause);
        mErrorCode = errorCode;
    }

    /**
     * Provides access to the error code associated with this exception.
     *
     * @return The error code which mapped to this exception.
     */
    @Nonnull
    public MediaErrorCode getErrorCode() {
        return mErrorCode;
    }
}
