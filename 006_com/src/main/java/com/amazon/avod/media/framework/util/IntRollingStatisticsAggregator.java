package com.amazon.avod.media.framework.util;

import com.google.common.base.Preconditions;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Keeps the most recent integer samples, up to a window size, and reports their average.
 */
@ThreadSafe
public class IntRollingStatisticsAggregator {
    private final int mWindowSize;
    private final Deque<Integer> mSamples;
    private long mSum = 0;

    /**
     * @param windowSize The number of most recent samples averaged; at least 1.
     */
    public IntRollingStatisticsAggregator(final int windowSize) {
        Preconditions.checkArgument(windowSize > 0, "windowSize must be positive");
        mWindowSize = windowSize;
        mSamples = new ArrayDeque<>(windowSize);
    }

    /**
     * Adds a sample; the oldest one drops out once the window is full.
     */
    public synchronized void addSample(final int sample) {
        if (mSamples.size() == mWindowSize) {
            mSum -= mSamples.removeFirst();
        }
        mSamples.addLast(sample);
        mSum += sample;
    }

    /**
     * @return The average of the samples in the window, rounded down; 0 when there are none.
     */
    public synchronized int getAverage() {
        return mSamples.isEmpty() ? 0 : (int) (mSum / mSamples.size());
    }
}
