/*
 * Chooses the quality level for each fragment download of one stream by delegating to a single
 * selection component and pairing the result with a timeout. initialize must be called first: it
 * stores the stream, component and timeout selector, takes the configured default quality, lets
 * the component adjust it, and derives a starting bandwidth from that quality. updateBandwidth and
 * updateBufferSize record later readings. Each getDownloadParameters call packs these readings
 * into a selection state and returns the fragment URI rewritten for the chosen quality, together
 * with its timeout.
 */
package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingHeuristicConfig;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.content.smoothstream.quality.defaults.DefaultQualityConfiguration;
import com.amazon.avod.content.smoothstream.quality.timeout.FragmentTimeoutSelector;
import com.amazon.avod.media.TimeSpan;
import com.google.common.base.MoreObjects;

public class ComponentizedStreamingBitrateSelector implements StreamingBitrateSelector {

    /**
     * The lookup factor from the heuristic config. initialize divides the starting bitrate by it
     * to derive an assumed bandwidth.
     */
    private final float mBandwidthFactor;
    private final DefaultQualityConfiguration mQualityDefaults;

    private TimeSpan mBufferedTime = TimeSpan.ZERO;
    private int mLastAverageBandwidthBitsPerSecond;
    private SmoothStreamingStreamIndex mStream;
    private StreamingBitrateSelectionComponent mSelectionComponent;
    private FragmentTimeoutSelector mTimeoutSelector;

    /**
     * The last chosen quality. It is used when a fragment URI carries no quality of its own.
     */
    private SmoothStreamingQualityLevel mSelectedQualityLevel;

    public ComponentizedStreamingBitrateSelector(
            final DefaultQualityConfiguration qualitySelector,
            final SmoothStreamingHeuristicConfig heuristicConfig) {

        mBandwidthFactor = heuristicConfig.getLookupFactor();
        mQualityDefaults = qualitySelector;
    }

    public void initialize(
            final ContentSessionContext context,
            final SmoothStreamingStreamIndex stream,
            final StreamingBitrateSelectionComponent bitrateSelectionComponent,
            final FragmentTimeoutSelector timeoutSelector) {

        mStream = stream;
        mSelectionComponent = bitrateSelectionComponent;
        mTimeoutSelector = timeoutSelector;

        mSelectedQualityLevel = mQualityDefaults.getDefaultQualityLevel(context, mStream);
        mBufferedTime = TimeSpan.ZERO;

        // No current quality, chunk index -1 and try count 0 describe the choice made before any
        // download. Bandwidth is still the field's default of zero unless updateBandwidth ran
        // earlier.
        StreamingBitrateSelectionState state = new StreamingBitrateSelectionState(
                mStream,
                mBufferedTime,
                mLastAverageBandwidthBitsPerSecond,
                null,
                -1,
                0);

        mSelectedQualityLevel = mSelectionComponent.selectQuality(state,
                mSelectedQualityLevel);

        // Assumes the bandwidth that would just support the chosen quality. For a bitrate of
        // 1,000,000 and a factor of 0.8, (1,000,000 + 1) / 0.8 gives about 1,250,001, which
        // replaces any earlier reading.
        mLastAverageBandwidthBitsPerSecond =
                (int)((mSelectedQualityLevel.getBitrate() + 1) / mBandwidthFactor); // +1 to avoid rounding
    }

    @Override
    public FragmentDownloadParameters getDownloadParameters(
            final SmoothStreamingURI ssURI,
            final int tryCount) {

        // The fragment URI's own quality takes priority, and the last selection is used only when
        // it has none. Guava's firstNonNull throws if both are null.
        SmoothStreamingQualityLevel currentQuality =
                MoreObjects.firstNonNull(ssURI.getQualityLevel(), mSelectedQualityLevel);

        StreamingBitrateSelectionState state =
                new StreamingBitrateSelectionState(
                        mStream,
                        mBufferedTime,
                        mLastAverageBandwidthBitsPerSecond,
                        currentQuality,
                        ssURI.getChunkIndex(),
                        tryCount);

        mSelectedQualityLevel = mSelectionComponent.selectQuality(state, currentQuality);

        SmoothStreamingURI newSsUri = ssURI.getSmoothStreamingUriForQuality(mSelectedQualityLevel);
        // The timeout is computed for the newly chosen quality, not for the quality the URI
        // carried in.
        final TimeSpan timeout = mTimeoutSelector.getFragmentTimeoutDuration(state, mSelectedQualityLevel);

        return new FragmentDownloadParameters(newSsUri, timeout);
    }

    @Override
    public void updateBandwidth(final int bandwidthBitsPerSecond, final int averageBandwidthBitsPerSecond) {
        // Only the average is kept; the instantaneous bandwidth argument is not stored.
        mLastAverageBandwidthBitsPerSecond = averageBandwidthBitsPerSecond;
    }

    @Override
    public void updateBufferSize(TimeSpan bufferTime) {
        mBufferedTime = bufferTime;
    }

}
