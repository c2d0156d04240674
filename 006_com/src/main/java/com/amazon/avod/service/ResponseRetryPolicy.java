package com.amazon.avod.service;

import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.http.HttpStatusCodeException;
import com.amazon.bolthttp.policy.RequestContext;
import com.amazon.bolthttp.policy.RetryLimitException;
import com.amazon.bolthttp.policy.RetryPolicy;

import javax.annotation.Nonnull;

/**
 * Request-level retry policy of the ATV service calls. A request whose answer could not be used is
 * sent again when the failure may pass: a server error (5xx), or an authorization failure (401,
 * 403, "CDP.Authorization"), for which the interceptor fetches a fresh token. Retries stop after
 * the maximum number of attempts or once the maximum duration has passed. The caller then gets the
 * last failure itself.
 */
public class ResponseRetryPolicy implements RetryPolicy<RequestContext> {

    private static final String AUTHORIZATION_ERROR_CODE = "CDP.Authorization";

    private final int mMaxAttempts;
    private final long mMaxDurationMillis;

    /**
     * @param maxAttempts       attempts allowed in all, the first one included.
     * @param maxDurationMillis time after the start of the request after which no retry starts.
     */
    public ResponseRetryPolicy(final int maxAttempts, final long maxDurationMillis) {
        if (maxAttempts < 1) {
            throw new IllegalArgumentException("maxAttempts < 1");
        }
        mMaxAttempts = maxAttempts;
        mMaxDurationMillis = maxDurationMillis;
    }

    @Override
    public void before(@Nonnull final RequestContext context) {
        // Attempt count, elapsed time and last failure are all kept by the context.
    }

    @Override
    public boolean shouldRetry(@Nonnull final RequestContext context) {
        if (context.getAttemptCount() == 0) {
            return true;
        }
        return context.getAttemptCount() < mMaxAttempts
                && context.getTotalElapsedTime() < mMaxDurationMillis
                && isRetryable(context.getLastException());
    }

    @Nonnull
    @Override
    public Exception getReturnedException(@Nonnull final RequestContext context) {
        final Exception lastException = context.getLastException();
        return lastException != null ? lastException : new RetryLimitException("no attempt allowed", null);
    }

    private static boolean isRetryable(final Exception exception) {
        if (exception instanceof HttpStatusCodeException) {
            final int statusCode = ((HttpStatusCodeException) exception).getStatusCode();
            return statusCode >= 500 || statusCode == 401 || statusCode == 403;
        }
        if (exception instanceof AVODRemoteException) {
            return AUTHORIZATION_ERROR_CODE.equals(((AVODRemoteException) exception).getErrorCode());
        }
        return false;
    }
}
