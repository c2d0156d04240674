package com.amazon.avod.media.playback.avsync;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Ticker;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * The media time every track of a playback is presented against. While running it advances with
 * its time source (the audio output) when one is set and reports a time, and with real time
 * otherwise; while stopped it stands still.
 */
@ThreadSafe
public class MediaClock {
    private final Ticker mTicker;

    private TimeSource mTimeSource;
    private boolean mIsRunning;
    private long mStartMediaTimeUs;
    private long mStartRealTimeNanos;
    private long mStoppedMediaTimeUs;

    public MediaClock() {
        this(Ticker.systemTicker());
    }

    @VisibleForTesting
    MediaClock(@Nonnull final Ticker ticker) {
        mTicker = Preconditions.checkNotNull(ticker, "ticker");
    }

    /**
     * @param timeSource the source that drives the clock while running, null for real time
     */
    public synchronized void setTimeSource(@Nullable final TimeSource timeSource) {
        mTimeSource = timeSource;
    }

    /**
     * Starts the clock at the given media time.
     */
    public synchronized void start(final long mediaTimeUs) {
        mStartMediaTimeUs = mediaTimeUs;
        mStartRealTimeNanos = mTicker.read();
        mIsRunning = true;
    }

    /**
     * Stops the clock.
     *
     * @return the media time it stopped at, in microseconds
     */
    public synchronized long stop() {
        mStoppedMediaTimeUs = getCurrentMediaTimeUs();
        mIsRunning = false;
        return mStoppedMediaTimeUs;
    }

    /**
     * @return the current media time in microseconds
     */
    public synchronized long getCurrentMediaTimeUs() {
        if (!mIsRunning) {
            return mStoppedMediaTimeUs;
        }
        if (mTimeSource != null) {
            final long sourceTimeUs = mTimeSource.getCurrentTimeUs();
            if (sourceTimeUs >= 0) {
                return sourceTimeUs;
            }
        }
        return mStartMediaTimeUs + (mTicker.read() - mStartRealTimeNanos) / 1000L;
    }
}
