package com.amazon.bolthttp.policy.impl;

import com.amazon.bolthttp.policy.AttemptContext;
import com.amazon.bolthttp.policy.RetryLimitException;
import com.amazon.bolthttp.policy.RetryPolicy;

import javax.annotation.Nonnull;

/**
 * Allows the first attempt only. A failure is handed back as it is.
 */
public class NeverRetryPolicy implements RetryPolicy<AttemptContext> {

    @Override
    public void before(@Nonnull final AttemptContext context) {
        // Nothing to prepare: only the attempt count is read.
    }

    @Override
    public boolean shouldRetry(@Nonnull final AttemptContext context) {
        return context.getAttemptCount() == 0;
    }

    @Nonnull
    @Override
    public Exception getReturnedException(@Nonnull final AttemptContext context) {
        final Exception lastException = context.getLastException();
        return lastException != null ? lastException : new RetryLimitException("no attempt allowed", null);
    }
}
