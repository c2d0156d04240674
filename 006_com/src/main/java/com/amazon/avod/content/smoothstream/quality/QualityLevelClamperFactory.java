package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.config.SmoothStreamingHeuristicConfig;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingManifest;
import com.google.common.base.Preconditions;
import com.google.common.collect.Range;

import javax.annotation.Nonnull;

/**
 * Builds {@link QualityLevelClamper}s over a manifest's video from the resolution and bitrate
 * ranges the heuristic config allows.
 */
public class QualityLevelClamperFactory {
    private final SmoothStreamingHeuristicConfig mHeuristicConfig;

    public QualityLevelClamperFactory(@Nonnull final SmoothStreamingHeuristicConfig heuristicConfig) {
        mHeuristicConfig = Preconditions.checkNotNull(heuristicConfig, "heuristicConfig");
    }

    /**
     * @return A clamper to the configured playable ranges.
     */
    @Nonnull
    public QualityLevelClamper newQualityLevelClamper(@Nonnull final SmoothStreamingManifest manifest) {
        return newClamper(manifest, mHeuristicConfig.getHighestPlayableBitrate());
    }

    /**
     * @param highestSustainableBitrate The highest bitrate the device can decode smoothly.
     * @return A clamper to the configured playable ranges, with the bitrate also capped at what the
     *         device sustains.
     */
    @Nonnull
    public QualityLevelClamper newDeviceCapabilityBasedQualityLevelClamper(@Nonnull final SmoothStreamingManifest manifest,
            final int highestSustainableBitrate) {
        return newClamper(manifest, Math.min(highestSustainableBitrate, mHeuristicConfig.getHighestPlayableBitrate()));
    }

    private QualityLevelClamper newClamper(final SmoothStreamingManifest manifest, final int highestBitrate) {
        return new QualityLevelClamper(manifest,
                closedRange(mHeuristicConfig.getLowestPlayableBitrate(), highestBitrate),
                closedRange(mHeuristicConfig.getMinimumPlayableHorizontalResolution(),
                        mHeuristicConfig.getMaximumPlayableHorizontalResolution()),
                closedRange(mHeuristicConfig.getMinimumPlayableVerticalResolution(),
                        mHeuristicConfig.getMaximumPlayableVerticalResolution()));
    }

    /**
     * A range from lower to upper; a lower bound above the upper one is lowered to it.
     */
    private static Range<Integer> closedRange(final int lower, final int upper) {
        return Range.closed(Math.min(lower, upper), upper);
    }
}
