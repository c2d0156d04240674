package com.amazon.bolthttp.policy.impl;

import com.amazon.bolthttp.policy.AttemptContext;
import com.amazon.bolthttp.policy.RetryLimitException;
import com.amazon.bolthttp.policy.RetryPolicy;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;

import javax.annotation.Nonnull;

/**
 * Allows the first attempt, and repeats a failed attempt while its exception is one of the given
 * retryable classes and fewer than the maximum number of attempts have been made.
 */
public class SimpleRetryPolicy implements RetryPolicy<AttemptContext> {

    /**
     * Attempts allowed in all, the first one included.
     */
    public static final int DEFAULT_MAX_ATTEMPTS = 3;

    private final ImmutableSet<Class<? extends Exception>> mRetryableExceptions;
    private final int mMaxAttempts;

    public SimpleRetryPolicy(@Nonnull final Collection<? extends Class<? extends Exception>> retryableExceptions) {
        this(retryableExceptions, DEFAULT_MAX_ATTEMPTS);
    }

    public SimpleRetryPolicy(@Nonnull final Collection<? extends Class<? extends Exception>> retryableExceptions,
            final int maxAttempts) {
        if (retryableExceptions == null) {
            throw new IllegalArgumentException("retryableExceptions == null");
        }
        if (maxAttempts < 1) {
            throw new IllegalArgumentException("maxAttempts < 1");
        }
        mRetryableExceptions = ImmutableSet.copyOf(retryableExceptions);
        mMaxAttempts = maxAttempts;
    }

    @Override
    public void before(@Nonnull final AttemptContext context) {
        // The decision depends only on the attempt count and the last exception.
    }

    @Override
    public boolean shouldRetry(@Nonnull final AttemptContext context) {
        if (context.getAttemptCount() == 0) {
            return true;
        }
        return context.getAttemptCount() < mMaxAttempts
                && Retryability.isInstanceOfAny(context.getLastException(), mRetryableExceptions);
    }

    @Nonnull
    @Override
    public Exception getReturnedException(@Nonnull final AttemptContext context) {
        final Exception lastException = context.getLastException();
        if (lastException == null) {
            return new RetryLimitException("no attempt allowed", null);
        }
        // A retryable failure that is no longer retried has used up the attempts.
        if (Retryability.isInstanceOfAny(lastException, mRetryableExceptions)) {
            return new RetryLimitException(
                    String.format("gave up after %s attempts", context.getAttemptCount()), lastException);
        }
        return lastException;
    }
}
