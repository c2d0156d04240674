package com.amazon.avod.content.smoothstream.quality.timeout;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.media.TimeSpan;
import com.google.common.collect.Range;

/**
 * Builds the per-stream fragment timeout selector for a session. The choice depends on the session
 * type and, for streaming, on whether the stream is video.
 */
public class FragmentTimeoutSelectorFactory {

    private final SmoothStreamingPlaybackConfig mPlaybackConfig;

    public FragmentTimeoutSelectorFactory(final SmoothStreamingPlaybackConfig playbackConfig) {
        mPlaybackConfig = playbackConfig;
    }

    public FragmentTimeoutSelector newTimeoutSelector(final ContentSessionContext context, final SmoothStreamingStreamIndex stream) {
        FragmentTimeoutSelector timeoutSelector;
        switch (context.getSessionType()) {
            case DOWNLOAD:
            case CONTENT_CACHE:
            case PROGRESSIVE_PLAYBACK:
                final TimeSpan downloadTimeout = mPlaybackConfig.getDownloadFixedFragmentTimeout();
                // A range with equal endpoints clamps every result to downloadTimeout, so buffer
                // size and the factor of 1 have no effect.
                timeoutSelector = new BufferAwareTimeoutSelector(Range.closed(downloadTimeout, downloadTimeout), 1f);
                break;
            // Guava's Range.closed throws IllegalArgumentException if the configured minimum
            // timeout exceeds the maximum.
            case STREAMING:
                // Wrap the BufferAwareTimeoutSelector in a RetryCountingFragmentTimeoutSelector which counts retries.
                // The BufferAwareTimeoutSelector gives us a dynamic timeout estimate given how much content
                // you have buffered.
                // Example: if you have 100s of video buffered, and the scaling factor is 0.5
                // then your initial timeout will be 50s, clamped to the configured range.
                final BufferAwareTimeoutSelector timeoutSelectionBySessionType = new BufferAwareTimeoutSelector(
                        Range.closed(mPlaybackConfig.getStreamingMinFragmentTimeout(), mPlaybackConfig.getStreamingMaxFragmentTimeout()),
                        mPlaybackConfig.getStreamingTimeoutScalingFactor());
                // Wrapping order is buffer-aware innermost, then retry counting, then quality
                // tracking for video.
                timeoutSelector = new RetryCountingFragmentTimeoutSelector(
                        timeoutSelectionBySessionType,
                        mPlaybackConfig.getNumberOfFragmentDownloadTriesBeforeRemovingTimeout());
                if (stream.isVideo()) {
                    // Quality tracking on retries applies to video streams only.
                    timeoutSelector = new RetryQualityTrackingFragmentTimeoutSelector(timeoutSelector);
                }
                break;
            default:
                // Any session type not listed above fails here, so new types must be added to this
                // switch.
                throw new IllegalArgumentException("Unrecognized SessionType!");
        }

        return timeoutSelector;
    }

}
