package com.amazon.avod.playbackclient.subtitle.internal;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A failure to turn a subtitle file into subtitles.
 */
public class SubtitleException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * What failed.
     */
    public enum SubtitleErrorCode {
        /**
         * The file could not be read or parsed, or held no subtitles.
         */
        PARSING
    }

    private final SubtitleErrorCode mErrorCode;

    public SubtitleException(@Nonnull final SubtitleErrorCode errorCode, @Nonnull final String message) {
        this(errorCode, message, null);
    }

    public SubtitleException(@Nonnull final SubtitleErrorCode errorCode, @Nonnull final String message,
            @Nullable final Throwable cause) {
        super(message, cause);
        mErrorCode = Preconditions.checkNotNull(errorCode, "errorCode");
    }

    @Nonnull
    public SubtitleErrorCode getErrorCode() {
        return mErrorCode;
    }
}
