package com.amazon.bolthttp.policy.impl;

import com.amazon.bolthttp.policy.AttemptContext;
import com.amazon.bolthttp.policy.BackoffPolicy;

import java.util.Random;

import javax.annotation.Nonnull;

/**
 * Waits base * multiplier^(n-1) milliseconds, plus a random jitter below the jitter bound, before
 * attempt n+1 (n attempts made); nothing before the first attempt.
 */
public class ExponentialBackoffPolicy implements BackoffPolicy<AttemptContext> {

    public static final long DEFAULT_BASE_MILLIS = 1000;
    public static final double DEFAULT_MULTIPLIER = 2.0;
    public static final long DEFAULT_JITTER_MILLIS = 100;

    private static final Random RANDOM = new Random();

    private final long mBaseMillis;
    private final double mMultiplier;
    private final long mJitterMillis;

    public ExponentialBackoffPolicy() {
        this(DEFAULT_BASE_MILLIS, DEFAULT_MULTIPLIER, DEFAULT_JITTER_MILLIS);
    }

    /**
     * @param baseMillis   the wait before the second attempt
     * @param multiplier   the factor each later wait grows by
     * @param jitterMillis the exclusive bound of the random time added to each wait
     */
    public ExponentialBackoffPolicy(final long baseMillis, final double multiplier, final long jitterMillis) {
        if (baseMillis < 0) {
            throw new IllegalArgumentException("baseMillis < 0");
        }
        if (multiplier < 1.0) {
            throw new IllegalArgumentException("multiplier < 1.0");
        }
        if (jitterMillis < 0) {
            throw new IllegalArgumentException("jitterMillis < 0");
        }
        mBaseMillis = baseMillis;
        mMultiplier = multiplier;
        mJitterMillis = jitterMillis;
    }

    @Override
    public long getBackoffMillis(@Nonnull final AttemptContext context) {
        final int attempts = context.getAttemptCount();
        if (attempts == 0) {
            return 0;
        }
        final long delay = (long) (mBaseMillis * Math.pow(mMultiplier, attempts - 1));
        final long jitter = mJitterMillis > 0 ? (long) (RANDOM.nextDouble() * mJitterMillis) : 0;
        return delay + jitter;
    }
}
