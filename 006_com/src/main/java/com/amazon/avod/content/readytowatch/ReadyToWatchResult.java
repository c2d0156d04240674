package com.amazon.avod.content.readytowatch;

import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * Whether playback can start at a position, and if not, about how long until it can.
 */
@Immutable
public class ReadyToWatchResult {
    private final boolean mIsReadyToWatch;
    private final TimeSpan mTimeUntilReadyToWatch;

    public ReadyToWatchResult(final boolean isReadyToWatch, @Nonnull final TimeSpan timeUntilReadyToWatch) {
        mIsReadyToWatch = isReadyToWatch;
        mTimeUntilReadyToWatch = Preconditions.checkNotNull(timeUntilReadyToWatch, "timeUntilReadyToWatch");
    }

    public boolean isReadyToWatch() {
        return mIsReadyToWatch;
    }

    /**
     * @return The estimated time until playback can start; zero when it can start now.
     */
    @Nonnull
    public TimeSpan getTimeUntilReadyToWatch() {
        return mTimeUntilReadyToWatch;
    }

    @Override
    public String toString() {
        return mIsReadyToWatch ? "ready" : "ready in " + mTimeUntilReadyToWatch;
    }
}
