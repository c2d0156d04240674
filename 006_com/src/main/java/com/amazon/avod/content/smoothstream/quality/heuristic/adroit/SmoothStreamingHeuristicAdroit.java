package com.amazon.avod.content.smoothstream.quality.heuristic.adroit;

import com.amazon.avod.content.config.SmoothStreamingHeuristicConfig;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.content.smoothstream.quality.StreamingBitrateSelectionState;
import com.amazon.avod.content.smoothstream.quality.heuristic.SmoothStreamingHeuristic;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * The throughput heuristic: selects the best quality whose bitrate fits in the lookup factor's
 * share of the average bandwidth. A drop is taken at once; a rise only once the buffer holds the
 * configured minimum, so a short burst of bandwidth does not raise the quality with nothing in
 * reserve. Without a bandwidth measurement the proposal stands.
 */
class SmoothStreamingHeuristicAdroit implements SmoothStreamingHeuristic {
    private final SmoothStreamingHeuristicConfig mHeuristicConfig;

    SmoothStreamingHeuristicAdroit(@Nonnull final SmoothStreamingHeuristicConfig heuristicConfig) {
        mHeuristicConfig = Preconditions.checkNotNull(heuristicConfig, "heuristicConfig");
    }

    @Override
    public SmoothStreamingQualityLevel selectQuality(@Nonnull final StreamingBitrateSelectionState state,
            final SmoothStreamingQualityLevel proposedQualityLevel) {
        if (state.getAverageBandwidthBps() <= 0) {
            return proposedQualityLevel;
        }

        final SmoothStreamingStreamIndex stream = state.getStream();
        final int usableBitrate = (int) Math.min(Integer.MAX_VALUE,
                (long) (state.getAverageBandwidthBps() * (double) mHeuristicConfig.getLookupFactor()));
        SmoothStreamingQualityLevel target = stream.getQualityLevelLessThanEqual(usableBitrate);
        if (target == null) {
            target = stream.getSortedQualityLevels()[0];
        }

        final SmoothStreamingQualityLevel current = MoreObjects.firstNonNull(state.getCurrentQualityLevel(),
                MoreObjects.firstNonNull(proposedQualityLevel, target));
        if (target.getBitrate() > current.getBitrate()
                && state.getBufferedContent().lessThan(mHeuristicConfig.getUpshiftMinimumBuffer())) {
            return current;
        }
        return target;
    }
}
