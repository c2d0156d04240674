package com.amazon.avod.threading;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An exception that can be used to wrap {@link Throwable}s that occurred on threads other than the calling thread.
 */
/* package */ class BackgroundExecutionException extends RuntimeException {
    /**
     * Fixed so serialized instances stay compatible across builds.
     */
    private static final long serialVersionUID = -5040195091490136118L;

    /* package */ BackgroundExecutionException(@Nonnull final Throwable thrown, @Nullable final String threadName, final long threadId) { 
        // The id comes first, then the name; a null name prints as "null". A null cause fails the
        // precondition with NullPointerException.
        super(String.format("Thread %s (%s) has crashed. See the cause of this exception for a full stack trace of the background exception that occurred", threadId, threadName), 
                Preconditions.checkNotNull(thrown));
    }

}
