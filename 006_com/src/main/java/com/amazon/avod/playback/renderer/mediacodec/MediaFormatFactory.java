/*
 * Turns video and audio configurations into MediaFormat objects through a single shared instance.
 * Both methods resolve the stream's fourCC to a MIME type through MediaDefaultConfiguration, and
 * an unmapped code throws PlaybackException before any format is built. The renderer calls
 * newVideoFormat and newAudioFormat once per track in configureCodecs.
 */
package com.amazon.avod.playback.renderer.mediacodec;

import android.media.MediaFormat;

import com.amazon.avod.media.playback.MediaDefaultConfiguration;
import com.amazon.avod.media.playback.util.AspectRatio;
import com.amazon.avod.media.playback.util.AudioConfig;
import com.amazon.avod.media.playback.util.VideoConfig;
import com.amazon.avod.playback.PlaybackException;

import javax.annotation.Nonnull;

/**
 * Creates a {@link MediaFormat} for the configuration passed into this class.
 */
class MediaFormatFactory {
    private static final MediaFormatFactory INSTANCE = new MediaFormatFactory();
    /**
     * Looked up once when the singleton is created and reused by every call.
     */
    private final MediaDefaultConfiguration mMediaConfig =
            MediaDefaultConfiguration.getInstance();

    /**
     * @return the instance of this class.
     */
    @Nonnull
    public static MediaFormatFactory getInstance() {
        return INSTANCE;
    }

    private MediaFormatFactory() {
        // Singleton.
    }

    @Nonnull
    public MediaFormat newVideoFormat(@Nonnull final VideoConfig videoConfig)
            throws PlaybackException {
        final String fourCC = videoConfig.getFourCC();
        final String mimeType = mMediaConfig.getMimeTypeByFourCC(fourCC);
        // A null MIME type means the code has no mapping, so renderer setup fails with
        // RENDERER_INITIALIZE_FAILED.
        if (mimeType == null) {
            throw new PlaybackException(PlaybackException.PlaybackError.RENDERER_INITIALIZE_FAILED,
                    "Unrecogized video fourCC " + fourCC);
        }

        final AspectRatio aspectRatio = videoConfig.getAspectRatio();
        // The config's aspect ratio supplies the frame width and height given to the format.
        final MediaFormat videoFormat = MediaFormat.createVideoFormat(mimeType,
                aspectRatio.getWidth(), aspectRatio.getHeight());

        final AspectRatio maxAspectRatio = videoConfig.getMaxAspectRatio();
        // The standard max-width and max-height format keys take the config's maximum dimensions,
        // bounding the frame size the decoder is configured for.
        videoFormat.setInteger("max-width", maxAspectRatio.getWidth());
        videoFormat.setInteger("max-height", maxAspectRatio.getHeight());

        return videoFormat;
    }

    @Nonnull
    public MediaFormat newAudioFormat(@Nonnull final AudioConfig audioConfig)
            throws PlaybackException {
        final String fourCC = audioConfig.getFourCC();
        final String mimeType = mMediaConfig.getMimeTypeByFourCC(fourCC);
        if (mimeType == null) {
            throw new PlaybackException(PlaybackException.PlaybackError.RENDERER_INITIALIZE_FAILED,
                    "Unrecogized audio fourCC " + fourCC);
        }

        // Only the MIME type, sample rate and channel count are set on the audio format.
        return MediaFormat.createAudioFormat(mimeType,
                audioConfig.getSampleRate(), audioConfig.getChannels());
    }
}
