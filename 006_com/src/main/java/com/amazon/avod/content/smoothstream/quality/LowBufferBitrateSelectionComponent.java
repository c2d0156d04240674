package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingHeuristicConfig;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.media.framework.network.NetworkHistory;
import com.amazon.avod.media.framework.network.NetworkHistoryManager;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * While little content is buffered, caps the quality at the configured bitrate for an empty buffer,
 * so playback starts (and recovers) quickly. On a network whose average bandwidth is remembered
 * from earlier sessions, the cap rises to what that bandwidth carries.
 */
public class LowBufferBitrateSelectionComponent implements StreamingBitrateSelectionComponent {
    private final SmoothStreamingHeuristicConfig mHeuristicConfig;
    private final SmoothStreamingPlaybackConfig mPlaybackConfig;
    private final NetworkHistoryManager mNetworkHistoryManager;
    private int mHistoricalBandwidthBps = 0;

    public LowBufferBitrateSelectionComponent(@Nonnull final SmoothStreamingHeuristicConfig heuristicConfig,
            @Nonnull final SmoothStreamingPlaybackConfig playbackConfig,
            @Nonnull final NetworkHistoryManager networkHistoryManager) {
        mHeuristicConfig = Preconditions.checkNotNull(heuristicConfig, "heuristicConfig");
        mPlaybackConfig = Preconditions.checkNotNull(playbackConfig, "playbackConfig");
        mNetworkHistoryManager = Preconditions.checkNotNull(networkHistoryManager, "networkHistoryManager");
    }

    @Override
    public void initialize(@Nonnull final ContentSessionContext context) {
        if (mPlaybackConfig.useLastBandwidthForAccessPointOnResume()) {
            final NetworkHistory history = mNetworkHistoryManager.getCurrentNetworkHistory();
            if (history != null) {
                mHistoricalBandwidthBps = history.getAverageBandwidthBps();
                DLog.logf("Network %s last averaged %d bps", history.getNetworkName(), mHistoricalBandwidthBps);
            }
        }
    }

    @Override
    public SmoothStreamingQualityLevel selectQuality(@Nonnull final StreamingBitrateSelectionState state,
            final SmoothStreamingQualityLevel proposedQualityLevel) {
        if (proposedQualityLevel == null
                || state.getBufferedContent().greaterThanEquals(mHeuristicConfig.getLowBufferThreshold())) {
            return proposedQualityLevel;
        }

        final int historicalCap = (int) (mHistoricalBandwidthBps * mHeuristicConfig.getLookupFactor());
        final int cap = Math.max(mPlaybackConfig.getMaxVideoBitrateWhenBufferEmpty(), historicalCap);
        if (proposedQualityLevel.getBitrate() <= cap) {
            return proposedQualityLevel;
        }
        final SmoothStreamingStreamIndex stream = state.getStream();
        final SmoothStreamingQualityLevel capped = stream.getQualityLevelLessThanEqual(cap);
        return capped != null ? capped : stream.getSortedQualityLevels()[0];
    }
}
