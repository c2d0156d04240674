package com.amazon.avod.media.playback.pipeline;

import static com.amazon.avod.playback.PlaybackException.PlaybackError.INTERNAL_FATAL_ERROR;

import android.media.MediaFormat;

import com.amazon.avod.media.playback.MimeTypes;
import com.amazon.avod.media.playback.render.AudioRenderer;
import com.amazon.avod.media.playback.render.MediaRenderer;
import com.amazon.avod.media.playback.render.VideoRenderer;
import com.amazon.avod.playback.PlaybackException;

import javax.annotation.Nonnull;

/**
 * An internal factory for {@link MediaRenderer} instances.
 */
class MediaRendererFactory {
    /**
     * A single shared instance. The factory holds no state, and each call builds a new renderer.
     */
    private static final MediaRendererFactory INSTANCE = new MediaRendererFactory();

    @Nonnull
    public static MediaRendererFactory getInstance() {
        return INSTANCE;
    }

    private MediaRendererFactory() { }

    /**
     * Constructs a {@link MediaRenderer} instance for the given {@link MediaFormat}.
     *
     * @param inputFormat format corresponding to samples returned from the associated data source
     * @throws PlaybackException if the format is neither audio nor video
     */
    @Nonnull
    public MediaRenderer newMediaRenderer(@Nonnull final MediaFormat inputFormat) throws PlaybackException {
        MediaRenderer renderer;

        final String mimeType = inputFormat.getString(MediaFormat.KEY_MIME);

        // Audio is tested before video, and the MIME type alone decides which renderer class is
        // used.
        if (MimeTypes.isAudio(mimeType)) {
            renderer = new AudioRenderer();
        } else if (MimeTypes.isVideo(mimeType)) {
            renderer = new VideoRenderer();
        } else {
            // Any MIME type that is neither audio nor video is fatal, and no renderer is built for
            // it.
            throw new PlaybackException(INTERNAL_FATAL_ERROR,
                    String.format("Unsupported mimeType %s", mimeType));
        }

        return renderer;
    }
}
