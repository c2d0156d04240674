package com.amazon.avod.qos.internal;

import com.google.common.base.Preconditions;

import java.util.ArrayDeque;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Mean of the most recent samples only: once the window is full, each new sample pushes the oldest
 * one out.
 */
@NotThreadSafe
public class WindowedSummaryStats {
    private final int mWindowLength;
    private final ArrayDeque<Double> mWindow;
    private double mSum = 0.0;

    /**
     * @param windowLength How many recent samples the mean covers; at least 1.
     */
    public WindowedSummaryStats(final int windowLength) {
        Preconditions.checkArgument(windowLength > 0, "windowLength must be positive");
        mWindowLength = windowLength;
        mWindow = new ArrayDeque<Double>(windowLength);
    }

    /**
     * Adds one sample, dropping the oldest if the window is full.
     */
    public void append(final double value) {
        if (mWindow.size() == mWindowLength) {
            mSum -= mWindow.removeFirst();
        }
        mWindow.addLast(value);
        mSum += value;
    }

    /**
     * @return the mean of the samples in the window, or null if there are none.
     */
    @Nullable
    public Double getArithmeticMeanOrNull() {
        return mWindow.isEmpty() ? null : mSum / mWindow.size();
    }
}
