package com.amazon.bolthttp.policy;

import javax.annotation.Nonnull;

/**
 * Decides how long to wait before the next attempt.
 *
 * @param <T> the kind of attempt context the policy works on
 */
public interface BackoffPolicy<T extends AttemptContext> {

    /**
     * Called before each attempt is counted, so the context holds the number of attempts made so
     * far (0 before the first).
     *
     * @param context holds the state of the attempts
     * @return milliseconds to wait before the next attempt; 0 for none
     */
    long getBackoffMillis(@Nonnull T context);
}
