package com.amazon.avod.content.smoothstream.streamstate.retentionpolicy;

import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Keeps the fragments within a window around the play position: the given time behind it and the
 * given time ahead of it. A fragment that overlaps the window at all is kept.
 */
public class SlidingWindowPolicy implements RetentionPolicy {
    private final TimeSpan mPastWindow;
    private final TimeSpan mFutureWindow;

    public SlidingWindowPolicy(@Nonnull final TimeSpan pastWindow, @Nonnull final TimeSpan futureWindow) {
        mPastWindow = Preconditions.checkNotNull(pastWindow, "pastWindow");
        mFutureWindow = Preconditions.checkNotNull(futureWindow, "futureWindow");
    }

    @Override
    public boolean shouldRetain(@Nonnull final SmoothStreamingURI targetFragment, @Nonnull final TimeSpan playPosition) {
        final TimeSpan fragmentStart = targetFragment.getPresentationTime();
        final TimeSpan fragmentEnd = TimeSpan.add(fragmentStart, targetFragment.getDuration());
        final TimeSpan windowStart = playPosition.greaterThan(mPastWindow)
                ? TimeSpan.difference(playPosition, mPastWindow) : TimeSpan.ZERO;
        final TimeSpan windowEnd = TimeSpan.add(playPosition, mFutureWindow);
        return fragmentEnd.greaterThanEquals(windowStart) && fragmentStart.lessThanEquals(windowEnd);
    }
}
