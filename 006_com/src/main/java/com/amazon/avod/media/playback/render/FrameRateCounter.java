package com.amazon.avod.media.playback.render;

import com.google.common.base.Ticker;

/**
 * Counts the frames presented and gives the rate over the last whole second.
 */
final class FrameRateCounter {
    private static final long ONE_SECOND_NANOS = 1000000000L;

    private final Ticker mTicker;
    private long mWindowStartNanos;
    private int mFramesInWindow;
    private float mLastFpsSample;

    FrameRateCounter(final Ticker ticker) {
        mTicker = ticker;
        mWindowStartNanos = ticker.read();
    }

    synchronized void onFramePresented() {
        final long now = mTicker.read();
        mFramesInWindow++;
        final long elapsed = now - mWindowStartNanos;
        if (elapsed >= ONE_SECOND_NANOS) {
            mLastFpsSample = mFramesInWindow * (float) ONE_SECOND_NANOS / elapsed;
            mFramesInWindow = 0;
            mWindowStartNanos = now;
        }
    }

    synchronized void reset() {
        mWindowStartNanos = mTicker.read();
        mFramesInWindow = 0;
    }

    synchronized float getLastFpsSample() {
        return mLastFpsSample;
    }
}
