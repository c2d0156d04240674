package com.amazon.avod.http;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.io.IOException;

/**
 * Counts retries: a failed call may be repeated until it has been attempted one time more than
 * the number of retries allowed. Only I/O failures are repeated.
 */
public final class SimpleRetryCalculator {

    private final int mMaxRetries;

    /**
     * @param maxRetries retries allowed after the first attempt.
     */
    public SimpleRetryCalculator(final int maxRetries) {
        Preconditions.checkArgument(maxRetries >= 0, "maxRetries must be >= 0");
        mMaxRetries = maxRetries;
    }

    /**
     * @param lastException      the failure of the previous attempt.
     * @param timesCallAttempted attempts made so far.
     * @return true if the failure may be retried and retries remain.
     */
    public boolean shouldRetry(final Exception lastException, final int timesCallAttempted) {
        return isRetryable(lastException) && getRemainingRetries(lastException, timesCallAttempted) > 0;
    }

    /**
     * @param lastException      the failure of the previous attempt.
     * @param timesCallAttempted attempts made so far.
     * @return the attempts still allowed; 0 if the failure cannot be retried.
     */
    public int getRemainingRetries(final Exception lastException, final int timesCallAttempted) {
        if (!isRetryable(lastException)) {
            return 0;
        }
        return Math.max(0, mMaxRetries + 1 - timesCallAttempted);
    }

    private static boolean isRetryable(final Exception lastException) {
        return lastException == null || lastException instanceof IOException;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return mMaxRetries == ((SimpleRetryCalculator) o).mMaxRetries;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mMaxRetries);
    }
}
