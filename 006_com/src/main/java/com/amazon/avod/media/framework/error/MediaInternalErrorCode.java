package com.amazon.avod.media.framework.error;

import com.amazon.avod.media.error.MediaErrorCode;

/**
 * An error code used inside the media framework. Each one maps to the {@link MediaErrorCode} that
 * callers outside the framework see.
 */
public interface MediaInternalErrorCode {
    /**
     * @return The error code reported outside the media framework for this internal error.
     */
    MediaErrorCode getExternalCode();

    /**
     * @return The name of this error code.
     */
    String name();
}
