package com.amazon.bolthttp.policy.impl;

import com.amazon.bolthttp.policy.AttemptContext;
import com.amazon.bolthttp.policy.BackoffPolicy;

import javax.annotation.Nonnull;

/**
 * Waits the same time before every attempt after the first.
 */
public class ConstantBackoffPolicy implements BackoffPolicy<AttemptContext> {

    public static final long DEFAULT_BACKOFF_MILLIS = 1000;

    private final long mBackoffMillis;

    public ConstantBackoffPolicy() {
        this(DEFAULT_BACKOFF_MILLIS);
    }

    public ConstantBackoffPolicy(final long backoffMillis) {
        if (backoffMillis < 0) {
            throw new IllegalArgumentException("backoffMillis < 0");
        }
        mBackoffMillis = backoffMillis;
    }

    @Override
    public long getBackoffMillis(@Nonnull final AttemptContext context) {
        return context.getAttemptCount() == 0 ? 0 : mBackoffMillis;
    }
}
