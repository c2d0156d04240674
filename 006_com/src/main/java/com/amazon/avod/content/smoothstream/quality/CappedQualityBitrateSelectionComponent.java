package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingVideoQualityLevel;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.playback.internal.config.MediaQualityConfig;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Caps the quality at the streaming bitrate configured for the media quality the user chose
 * (low, medium or high), with separate caps for HD and SD titles.
 */
public class CappedQualityBitrateSelectionComponent implements StreamingBitrateSelectionComponent {
    /** A title whose best video is at least this tall counts as HD. */
    private static final int HD_MINIMUM_HEIGHT = 720;

    private final MediaQualityConfig mMediaQualityConfig;
    private MediaQuality mMediaQuality;

    public CappedQualityBitrateSelectionComponent(@Nonnull final MediaQualityConfig mediaQualityConfig) {
        mMediaQualityConfig = Preconditions.checkNotNull(mediaQualityConfig, "mediaQualityConfig");
    }

    @Override
    public void initialize(@Nonnull final ContentSessionContext context) {
        mMediaQuality = context.getMediaQuality();
    }

    @Override
    public SmoothStreamingQualityLevel selectQuality(@Nonnull final StreamingBitrateSelectionState state,
            final SmoothStreamingQualityLevel proposedQualityLevel) {
        if (proposedQualityLevel == null || mMediaQuality == null) {
            return proposedQualityLevel;
        }
        final SmoothStreamingStreamIndex stream = state.getStream();
        final int cap = isHdTitle(stream)
                ? mMediaQualityConfig.getVideoHDStreamingBitrate(mMediaQuality)
                : mMediaQualityConfig.getVideoSDStreamingBitrate(mMediaQuality);
        if (proposedQualityLevel.getBitrate() <= cap) {
            return proposedQualityLevel;
        }
        final SmoothStreamingQualityLevel capped = stream.getQualityLevelLessThanEqual(cap);
        return capped != null ? capped : stream.getSortedQualityLevels()[0];
    }

    private static boolean isHdTitle(final SmoothStreamingStreamIndex stream) {
        final SmoothStreamingQualityLevel[] levels = stream.getSortedQualityLevels();
        for (final SmoothStreamingQualityLevel level : levels) {
            if (level instanceof SmoothStreamingVideoQualityLevel
                    && ((SmoothStreamingVideoQualityLevel) level).getMaxHeight() >= HD_MINIMUM_HEIGHT) {
                return true;
            }
        }
        return false;
    }
}
