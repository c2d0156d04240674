package com.amazon.avod.playback.player;

import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.event.playback.LowFpsEvent;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Ticker;

import javax.annotation.Nonnull;

/**
 * Checks that content renders as fast as real time passes. Every check interval of real time it
 * compares the content time rendered with the real time passed; when rendering falls behind by
 * more than the drift threshold in enough intervals in a row, it posts a {@link LowFpsEvent}.
 */
public class LowFpsChecker {
    private final PlaybackEventTransport mEventTransport;
    private final Ticker mTicker;
    private final TimeSpan mCheckInterval;
    private final TimeSpan mDriftThreshold;
    private final int mConsecutiveIntervalsRequired;

    private TimeSpan mLastContentTime = TimeSpan.ZERO;
    private long mLastRealTimeNanos;
    private int mConsecutiveLowIntervals = 0;

    public LowFpsChecker(@Nonnull final PlaybackConfig config, @Nonnull final PlaybackEventTransport eventTransport) {
        this(config.getRenderedTimeCheckIntervalMillis(), config.getRealtimeDriftThresholdMillis(),
                config.getConsecutiveLowFpsIntervalsRequired(), eventTransport, Ticker.systemTicker());
    }

    @VisibleForTesting
    LowFpsChecker(@Nonnull final TimeSpan checkInterval, @Nonnull final TimeSpan driftThreshold,
            final int consecutiveIntervalsRequired, @Nonnull final PlaybackEventTransport eventTransport,
            @Nonnull final Ticker ticker) {
        mCheckInterval = Preconditions.checkNotNull(checkInterval, "checkInterval");
        mDriftThreshold = Preconditions.checkNotNull(driftThreshold, "driftThreshold");
        mConsecutiveIntervalsRequired = consecutiveIntervalsRequired;
        mEventTransport = Preconditions.checkNotNull(eventTransport, "eventTransport");
        mTicker = Preconditions.checkNotNull(ticker, "ticker");
        mLastRealTimeNanos = mTicker.read();
    }

    /**
     * Starts a new measurement from the given content time (after playback (re)starts).
     */
    public void reset(@Nonnull final TimeSpan currentContentTime) {
        mLastContentTime = Preconditions.checkNotNull(currentContentTime, "currentContentTime");
        mLastRealTimeNanos = mTicker.read();
        mConsecutiveLowIntervals = 0;
    }

    /**
     * Called while playing with the current content time.
     */
    public void validateRenderedTimesMatchRealTime(@Nonnull final TimeSpan currentContentTime) {
        final long nowNanos = mTicker.read();
        final TimeSpan realTimePassed = new TimeSpan(nowNanos - mLastRealTimeNanos);
        if (realTimePassed.lessThan(mCheckInterval)) {
            return;
        }

        final TimeSpan rendered = TimeSpan.difference(currentContentTime, mLastContentTime);
        final TimeSpan lag = TimeSpan.difference(realTimePassed, rendered);
        if (lag.greaterThan(mDriftThreshold)) {
            mConsecutiveLowIntervals++;
            DLog.devf("Rendered %s in %s (%d low intervals in a row)", rendered, realTimePassed, mConsecutiveLowIntervals);
            if (mConsecutiveLowIntervals >= mConsecutiveIntervalsRequired) {
                mEventTransport.postEvent(new LowFpsEvent(currentContentTime, rendered, realTimePassed,
                        mConsecutiveLowIntervals));
                mConsecutiveLowIntervals = 0;
            }
        } else {
            mConsecutiveLowIntervals = 0;
        }
        mLastContentTime = currentContentTime;
        mLastRealTimeNanos = nowNanos;
    }
}
