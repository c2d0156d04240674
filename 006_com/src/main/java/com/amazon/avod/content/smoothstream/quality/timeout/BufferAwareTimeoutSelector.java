package com.amazon.avod.content.smoothstream.quality.timeout;

import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.content.smoothstream.quality.StreamingBitrateSelectionState;
import com.amazon.avod.media.TimeSpan;
import com.google.common.collect.Range;

/**
 * {@link FragmentTimeoutSelector} which returns a timeout that is proportional to the amount of content the player currently has in its buffer. The timeout
 * is clamped to the specified range, and is scaled by a scaling factor.
 */
public class BufferAwareTimeoutSelector implements FragmentTimeoutSelector {

    private final Range<TimeSpan> mTimeoutRange;
    private final float mScalingFactor;

    /**
     * Neither the range nor the factor is checked. Both range endpoints must be bounded, because
     * Guava's lowerEndpoint()/upperEndpoint() throw IllegalStateException otherwise.
     */
    public BufferAwareTimeoutSelector(final Range<TimeSpan> timeoutRange, final float scalingFactor) {
        mTimeoutRange = timeoutRange;
        mScalingFactor = scalingFactor;
    }

    @Override
    public TimeSpan getFragmentTimeoutDuration(
                                               final StreamingBitrateSelectionState state,
                                               final SmoothStreamingQualityLevel currentLevel) {
        // With a factor of 0.5 and 30 s buffered, this gives 15000 ms. The float-to-long cast
        // truncates toward zero and saturates at Long.MAX_VALUE.
        final TimeSpan scaledTimeout = TimeSpan.fromMilliseconds((long) (mScalingFactor * state.getBufferedContent().getTotalMilliseconds()));
        if (mTimeoutRange.contains(scaledTimeout)) {
            return scaledTimeout;
        }

        // Anything not inside the range and not below it must be above it, so the upper endpoint
        // is the only remaining case.
        if (scaledTimeout.lessThan(mTimeoutRange.lowerEndpoint())) {
            return mTimeoutRange.lowerEndpoint();
        }

        return mTimeoutRange.upperEndpoint();
    }
}
