package com.amazon.avod.playback;

import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.error.StandardErrorCode;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.error.MediaInternalErrorCode;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An error of the playback engine or its renderer.
 */
public class PlaybackException extends MediaException {
    private static final long serialVersionUID = 1L;

    /**
     * The errors of the playback engine.
     */
    public enum PlaybackError implements MediaInternalErrorCode {
        /** An error the engine does not classify further. */
        PLAYBACK_ERROR(StandardErrorCode.UNKNOWN_ERROR),
        /** Playback cannot go on because there is no data connection. */
        DATA_CONNECTION_UNAVAILABLE(StandardErrorCode.DATA_CONNECTION_UNAVAILABLE),
        /** The renderer (codecs, surface, DRM) could not be set up. */
        RENDERER_INITIALIZE_FAILED(StandardErrorCode.UNKNOWN_ERROR),
        /** The renderer failed while playing. */
        INTERNAL_FATAL_ERROR(StandardErrorCode.UNKNOWN_ERROR),
        /** A shutdown action did not lead to the shutdown state. */
        UNHANDLED_SHUTDOWN_ACTION(StandardErrorCode.UNKNOWN_ERROR);

        private final MediaErrorCode mExternalCode;

        PlaybackError(final MediaErrorCode externalCode) {
            mExternalCode = externalCode;
        }

        @Override
        public MediaErrorCode getExternalCode() {
            return mExternalCode;
        }
    }

    /**
     * Creates an unclassified playback error.
     */
    public PlaybackException(@Nullable final String message) {
        this(PlaybackError.PLAYBACK_ERROR, message, null);
    }

    public PlaybackException(@Nonnull final PlaybackError error, @Nullable final String message) {
        this(error, message, null);
    }

    public PlaybackException(@Nonnull final PlaybackError error, @Nullable final String message,
            @Nullable final Throwable cause) {
        super(error, message, cause);
    }
}
