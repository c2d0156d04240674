package com.amazon.avod.media.downloadservice.internal;

import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * While throttling is on, puts a delay before each download: its estimated download time times
 * the throttle factor, at most the maximum delay. Without throttling there is no delay.
 */
class DownloadThrottle {
    private final TimeSpan mMaxDelay;
    private final float mThrottleFactor;
    private final DownloadServiceStatisticsTracker mStatisticsTracker;
    private volatile boolean mIsThrottling = false;

    DownloadThrottle(@Nonnull final TimeSpan maxDelay, final float throttleFactor,
            @Nonnull final DownloadServiceStatisticsTracker statisticsTracker) {
        mMaxDelay = Preconditions.checkNotNull(maxDelay, "maxDelay");
        Preconditions.checkArgument(throttleFactor >= 0, "throttleFactor must not be negative");
        mThrottleFactor = throttleFactor;
        mStatisticsTracker = Preconditions.checkNotNull(statisticsTracker, "statisticsTracker");
    }

    public boolean isThrottling() {
        return mIsThrottling;
    }

    public void setThrottling(final boolean isThrottling) {
        mIsThrottling = isThrottling;
    }

    /**
     * @return the delay in milliseconds to put before a download of the given size.
     */
    public long getDelayMillis(final long approxSizeBytes) {
        if (!mIsThrottling) {
            return 0;
        }
        final long estimatedMillis = mStatisticsTracker.estimateDownloadTime(approxSizeBytes).getTotalMilliseconds();
        final long delayMillis = (long) (estimatedMillis * (double) mThrottleFactor);
        return Math.max(0, Math.min(delayMillis, mMaxDelay.getTotalMilliseconds()));
    }
}
