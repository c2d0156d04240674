package com.amazon.avod.content.smoothstream.quality.defaults;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingAudioQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingVideoQualityLevel;

import javax.annotation.Nonnull;

/**
 * Base of the default quality configurations. The stream's default is the video or the audio
 * default, by the stream's type; subclasses also find the best quality of a stream within a
 * bitrate.
 */
public abstract class DefaultQualityConfigurationBase implements DefaultQualityConfiguration {
    /** A title whose best video is at least this tall counts as HD. */
    private static final int HD_MINIMUM_HEIGHT = 720;

    @Override
    @Nonnull
    public SmoothStreamingQualityLevel getDefaultQualityLevel(@Nonnull final ContentSessionContext sessionContext,
            @Nonnull final SmoothStreamingStreamIndex stream) {
        return stream.isVideo() ? getVideoQuality(sessionContext) : getAudioQuality(sessionContext);
    }

    /**
     * @return The highest quality of the stream at or below the bitrate, or the lowest quality if
     *         all are above it.
     */
    @Nonnull
    protected static SmoothStreamingQualityLevel getBestQualityWithin(@Nonnull final SmoothStreamingStreamIndex stream,
            final int bitrate) {
        final SmoothStreamingQualityLevel level = stream.getQualityLevelLessThanEqual(bitrate);
        return level != null ? level : stream.getSortedQualityLevels()[0];
    }

    /**
     * @return The best quality of the session's video within the bitrate.
     */
    @Nonnull
    protected static SmoothStreamingVideoQualityLevel getVideoQualityWithin(@Nonnull final ContentSessionContext sessionContext,
            final int bitrate) {
        return (SmoothStreamingVideoQualityLevel) getBestQualityWithin(sessionContext.getStreamSelections().getVideoStream(), bitrate);
    }

    /**
     * @return The best quality of the session's audio within the bitrate.
     */
    @Nonnull
    protected static SmoothStreamingAudioQualityLevel getAudioQualityWithin(@Nonnull final ContentSessionContext sessionContext,
            final int bitrate) {
        return (SmoothStreamingAudioQualityLevel) getBestQualityWithin(sessionContext.getStreamSelections().getAudioStream(), bitrate);
    }

    /**
     * @return true if the session's video has an HD quality.
     */
    protected static boolean isHdTitle(@Nonnull final ContentSessionContext sessionContext) {
        final SmoothStreamingQualityLevel[] levels = sessionContext.getStreamSelections().getVideoStream().getSortedQualityLevels();
        final SmoothStreamingQualityLevel best = levels[levels.length - 1];
        return ((SmoothStreamingVideoQualityLevel) best).getMaxHeight() >= HD_MINIMUM_HEIGHT;
    }
}
