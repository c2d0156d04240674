package com.amazon.avod.qos.internal;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Running mean and standard deviation of a series of samples (Welford's method), without keeping
 * the samples.
 */
@NotThreadSafe
public class SummaryStats {
    private long mCount = 0;
    private double mMean = 0.0;
    private double mSumOfSquaredDeviations = 0.0;

    /**
     * Adds one sample.
     */
    public void append(final double value) {
        ++mCount;
        final double delta = value - mMean;
        mMean += delta / mCount;
        mSumOfSquaredDeviations += delta * (value - mMean);
    }

    public long getCount() {
        return mCount;
    }

    /**
     * @return the mean of the samples, or null if there are none.
     */
    @Nullable
    public Double getArithmeticMeanOrNull() {
        return (mCount == 0) ? null : mMean;
    }

    /**
     * @return the (population) standard deviation of the samples, or null if there are none.
     */
    @Nullable
    public Double getStandardDeviationOrNull() {
        return (mCount == 0) ? null : Math.sqrt(mSumOfSquaredDeviations / mCount);
    }
}
