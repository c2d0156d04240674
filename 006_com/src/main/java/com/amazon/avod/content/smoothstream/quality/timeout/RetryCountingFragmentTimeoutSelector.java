package com.amazon.avod.content.smoothstream.quality.timeout;

import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.content.smoothstream.quality.StreamingBitrateSelectionState;
import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Removes the timeout of a fragment that has already failed the given number of times, so that a
 * slow network still gets the fragment eventually; until then the wrapped selector decides.
 */
public class RetryCountingFragmentTimeoutSelector implements FragmentTimeoutSelector {
    private final FragmentTimeoutSelector mTimeoutSelector;
    private final int mTriesBeforeRemovingTimeout;

    public RetryCountingFragmentTimeoutSelector(@Nonnull final FragmentTimeoutSelector timeoutSelector,
            final int triesBeforeRemovingTimeout) {
        mTimeoutSelector = Preconditions.checkNotNull(timeoutSelector, "timeoutSelector");
        mTriesBeforeRemovingTimeout = triesBeforeRemovingTimeout;
    }

    @Override
    @Nonnull
    public TimeSpan getFragmentTimeoutDuration(@Nonnull final StreamingBitrateSelectionState state,
            @Nonnull final SmoothStreamingQualityLevel currentLevel) {
        if (state.getTryCount() >= mTriesBeforeRemovingTimeout) {
            return NO_TIMEOUT;
        }
        return mTimeoutSelector.getFragmentTimeoutDuration(state, currentLevel);
    }
}
