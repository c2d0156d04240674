package com.amazon.avod.media.framework.retry;

import javax.annotation.Nullable;

/**
 * Told by a {@link RetriableCall} before each retry, with the outcome of the attempt that failed.
 *
 * @param <T> The result type of the call.
 */
public interface RetryListener<T> {
    /**
     * @param result The result of the failed attempt, or null if it threw.
     * @param caughtException The exception the failed attempt threw, or null if it returned.
     */
    void onRetry(@Nullable T result, @Nullable Exception caughtException);
}
