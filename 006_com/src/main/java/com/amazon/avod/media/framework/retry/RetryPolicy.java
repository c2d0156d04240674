package com.amazon.avod.media.framework.retry;

import javax.annotation.Nullable;

/**
 * Decides whether a {@link RetriableCall} should try its callable again after an attempt.
 *
 * @param <T> The result type of the call.
 */
public interface RetryPolicy<T> {
    /**
     * @param result The result of the attempt, or null if it threw.
     * @param caughtException The exception the attempt threw, or null if it returned.
     * @return true if the call should be tried again.
     */
    boolean shouldRetry(@Nullable T result, @Nullable Exception caughtException);
}
