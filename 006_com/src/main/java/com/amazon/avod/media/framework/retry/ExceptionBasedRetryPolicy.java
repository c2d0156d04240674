package com.amazon.avod.media.framework.retry;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Retries an attempt that threw an exception of one of the given types (or a subtype of one).
 * An attempt that returned is never retried, and neither is one that threw any other exception.
 *
 * @param <T> The result type of the call.
 */
public class ExceptionBasedRetryPolicy<T> implements RetryPolicy<T> {
    private final ImmutableList<Class<? extends Exception>> mRetriableExceptions;

    public ExceptionBasedRetryPolicy(@Nonnull final List<Class<? extends Exception>> retriableExceptions) {
        mRetriableExceptions = ImmutableList.copyOf(Preconditions.checkNotNull(retriableExceptions, "retriableExceptions"));
    }

    @Override
    public boolean shouldRetry(@Nullable final T result, @Nullable final Exception caughtException) {
        if (caughtException == null) {
            return false;
        }
        for (final Class<? extends Exception> retriableException : mRetriableExceptions) {
            if (retriableException.isInstance(caughtException)) {
                return true;
            }
        }
        return false;
    }
}
