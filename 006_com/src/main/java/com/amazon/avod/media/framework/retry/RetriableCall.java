package com.amazon.avod.media.framework.retry;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Calls a {@link Callable} up to a number of times. After each attempt the {@link RetryPolicy}
 * decides whether to try again; before each retry the {@link RetryListener} is told and the call
 * waits a delay that grows linearly with the number of attempts made.
 *
 * @param <T> The result type of the callable.
 */
public class RetriableCall<T> implements Callable<T> {
    private final Callable<T> mCallable;
    private final RetryPolicy<T> mRetryPolicy;
    private final int mMaxAttempts;
    private final RetryListener<T> mRetryListener;
    private final int mRetryDelayBackoffMillis;

    /**
     * @param callable The work to do.
     * @param retryPolicy Decides whether an attempt is retried.
     * @param maxAttempts The most attempts made, the first included; at least 1.
     * @param retryListener Told before each retry, may be null.
     * @param retryDelayBackoffMillis The wait before the first retry; the n-th retry waits n times this.
     */
    public RetriableCall(@Nonnull final Callable<T> callable,
                         @Nonnull final RetryPolicy<T> retryPolicy,
                         final int maxAttempts,
                         @Nullable final RetryListener<T> retryListener,
                         final int retryDelayBackoffMillis) {
        Preconditions.checkArgument(maxAttempts >= 1, "maxAttempts must be at least 1");
        Preconditions.checkArgument(retryDelayBackoffMillis >= 0, "retryDelayBackoffMillis must not be negative");
        mCallable = Preconditions.checkNotNull(callable, "callable");
        mRetryPolicy = Preconditions.checkNotNull(retryPolicy, "retryPolicy");
        mMaxAttempts = maxAttempts;
        mRetryListener = retryListener;
        mRetryDelayBackoffMillis = retryDelayBackoffMillis;
    }

    /**
     * Runs the attempts. Returns the result of the first attempt the policy accepts, or of the last
     * attempt; throws the exception of the last attempt if it threw.
     */
    @Override
    public T call() throws Exception {
        int attempt = 1;
        while (true) {
            T result = null;
            Exception caughtException = null;
            try {
                result = mCallable.call();
            } catch (final Exception e) {
                caughtException = e;
            }

            final boolean shouldRetry = attempt < mMaxAttempts && mRetryPolicy.shouldRetry(result, caughtException);
            if (!shouldRetry) {
                if (caughtException != null) {
                    throw caughtException;
                }
                return result;
            }

            DLog.warnf("Attempt %d of %d failed (%s); retrying", attempt, mMaxAttempts, caughtException);
            if (mRetryListener != null) {
                mRetryListener.onRetry(result, caughtException);
            }
            waitBeforeRetry(attempt);
            attempt++;
        }
    }

    private void waitBeforeRetry(final int attemptsMade) throws InterruptedException {
        final long delayMillis = (long) mRetryDelayBackoffMillis * attemptsMade;
        if (delayMillis > 0) {
            TimeUnit.MILLISECONDS.sleep(delayMillis);
        }
    }
}
