package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * How long the clips of the current ad break have buffered in all.
 */
@ThreadSafe
class AdBreakBufferContext {
    private TimeSpan mTotalBufferingTime = TimeSpan.ZERO;

    /**
     * Starts counting for a new ad break.
     */
    public synchronized void reset() {
        mTotalBufferingTime = TimeSpan.ZERO;
    }

    /**
     * Adds one finished buffering period.
     */
    public synchronized void addBufferingTime(@Nonnull final TimeSpan bufferingTime) {
        mTotalBufferingTime = TimeSpan.add(mTotalBufferingTime, Preconditions.checkNotNull(bufferingTime, "bufferingTime"));
    }

    @Nonnull
    public synchronized TimeSpan getTotalBufferingTime() {
        return mTotalBufferingTime;
    }
}
