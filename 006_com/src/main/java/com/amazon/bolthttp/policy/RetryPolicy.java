package com.amazon.bolthttp.policy;

import javax.annotation.Nonnull;

/**
 * Generic over the context so a policy can work per request or per network attempt.
 * ProcessResponse calls shouldRetry after onAttemptFailure, and getReturnedException only when
 * shouldRetry returned false.
 */
public interface RetryPolicy<T extends AttemptContext> {

    /**
     * Hook for backoff, throttling, delaying portions of a <code>Request</code> lifecycle.
     *
     * @param context holds the state of an attempt
     */
    void before(@Nonnull T context);

    /**
     * Determines whether the implementing policy should retry.
     *
     * @param context holds the state of an attempt
     * @return true if a retry should be attempted; false otherwise
     */
    boolean shouldRetry(@Nonnull T context) ;

    /**
     * Handles the case where a retry should not be attempted by returning an exception representing
     * the retry failure.
     *
     * @param context holds the state of an attempt
     * @return the exception that is passed to the user's callback
     */
    @Nonnull Exception getReturnedException(@Nonnull T context);
}
