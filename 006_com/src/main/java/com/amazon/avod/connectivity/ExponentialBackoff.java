/*
 * Hands out growing sleep delays: each call returns the stored delay, then multiplies it by the
 * growth factor and caps it at the maximum; reset goes back to the minimum.
 */
package com.amazon.avod.connectivity;

/**
 * Utility class to help implement an exponential backoff algorithm.
 */
class ExponentialBackoff {
    private final long mMinBackoff;

    private final long mMaxBackoff;

    private final float mBackoffGrowthFactor;

    private long mNextBackoffMillis;

    ExponentialBackoff(final long minBackoff, final long maxBackoff,
            final float growthFactor) {
        // Negative bounds become 0 and factors below 1 become 1, so the delays never shrink.
        mMinBackoff = Math.max(minBackoff, 0);
        mMaxBackoff = Math.max(maxBackoff, 0);
        mBackoffGrowthFactor = Math.max(growthFactor, 1.0f);
        mNextBackoffMillis = mMinBackoff;
    }

    public long nextBackoffMillis() {
        final long backoff = mNextBackoffMillis;
        // With 10, 30000 and 2, the calls yield 10, 20, 40 … 20480, then 30000 from then on; a
        // zero minimum stays zero.
        mNextBackoffMillis = Math.min((long) (mNextBackoffMillis * mBackoffGrowthFactor), mMaxBackoff);
        return backoff;
    }

    public void backoff() throws InterruptedException {
        Thread.sleep(nextBackoffMillis());
    }

    public void reset() {
        mNextBackoffMillis = mMinBackoff;
    }
}
