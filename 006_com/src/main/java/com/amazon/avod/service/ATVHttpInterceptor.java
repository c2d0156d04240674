/*
 * Adds a retry-count header and a bearer-token Authorization header to each outgoing request, and
 * invalidates a cached token that the server rejected. beforeExecute runs three steps in order. It
 * first checks whether the last attempt failed for an auth reason and, if so, invalidates the
 * token this interceptor last sent. It then sets the retry header. Finally it fetches a token for
 * the overridden customer id when present, otherwise for the current user, and keeps it in
 * mOAuthToken. That field is the state shared between calls, so a later invalidation targets the
 * token most recently sent through this interceptor.
 */
package com.amazon.avod.service;

import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.MissingAuthTokenException;
import com.amazon.avod.http.HttpStatusCodeException;
import com.amazon.avod.http.internal.BearerTokenCache;
import com.amazon.bolthttp.HttpInterceptor;
import com.amazon.bolthttp.policy.NetworkContext;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.squareup.okhttp.internal.http.Headers;

import java.io.IOException;

import javax.annotation.Nonnull;

public class ATVHttpInterceptor implements HttpInterceptor {

    private static final String X_RETRY_COUNT_HEADER = "x-retry-count";

    private final BearerTokenCache mBearerTokenCache;
    private final Optional<String> mOverriddenCustomerId;
    /**
     * Set by each addOAuthTokenHeader call and null until the first one, so no invalidation is
     * attempted before any token has been sent.
     */
    private String mOAuthToken;

    public ATVHttpInterceptor(@Nonnull final BearerTokenCache tokenCache, @Nonnull final Optional<String> overriddenCustomerId) {
        mBearerTokenCache = tokenCache;
        mOverriddenCustomerId = overriddenCustomerId;
    }

    @Override
    public void beforeExecute(final Params params, final NetworkContext context) throws IOException {
        final Headers.Builder headersBuilder = params.getHeadersBuilder();
        // Must run before addOAuthTokenHeader so that the token fetch below happens only after a
        // rejected token has been invalidated in the cache.
        invalidateTokenIfRejected(context);
        addRetryCountHeader(headersBuilder, context);
        addOAuthTokenHeader(headersBuilder);
        params.setHeaders(headersBuilder.build());
    }

    private void addRetryCountHeader(final Headers.Builder builder, final NetworkContext context) {
        // Derived from the attempt count minus one: an attempt count of 1 sends "0" and an attempt
        // count of 3 sends "2".
        final int retryCount = context.getRequestContext().getAttemptCount() - 1;
        final String retryCountHeader = Integer.toString(retryCount);
        builder.set(X_RETRY_COUNT_HEADER, retryCountHeader);
    }

    private void addOAuthTokenHeader(final Headers.Builder builder) throws MissingAuthTokenException {
        if (mOverriddenCustomerId.isPresent()) {
            mOAuthToken = mBearerTokenCache.getBearerTokenForUser(mOverriddenCustomerId.get());
        } else {
            mOAuthToken = mBearerTokenCache.getBearerTokenForCurrentUser();
        }

        // A null or empty token stops the request with MissingAuthTokenException instead of
        // sending a bare "Bearer " header.
        if (Strings.isNullOrEmpty(mOAuthToken)) {
            throw new MissingAuthTokenException("Failed to retrieve oAuth token");
        }

        builder.set("Authorization", "Bearer ".concat(mOAuthToken));
    }

    private void invalidateTokenIfRejected(final NetworkContext context) {
        if (mOAuthToken != null) {
            final Exception lastException = context.getRequestContext().getLastException();

            if (lastException != null && isAuthRelatedException(lastException)) {
                if (mOverriddenCustomerId.isPresent()) {
                    mBearerTokenCache.invalidateBearerTokenForUser(mOverriddenCustomerId.get(), mOAuthToken);
                } else {
                    mBearerTokenCache.invalidateBearerTokenForCurrentUser(mOAuthToken);
                }
            }
        }
    }

    private boolean isAuthRelatedException(@Nonnull final Exception e) {
        boolean isAuthRelated = false;

        if (e instanceof HttpStatusCodeException) {
            final int code = ((HttpStatusCodeException)e).getStatusCode();
            // Only 401 and 403 count as auth failures; a 500, for example, leaves the cached token
            // in place.
            isAuthRelated = (code == 401 || code == 403);
        } else if (e instanceof AVODRemoteException) {
            // A remote error counts only when its error code is exactly CDP.Authorization; any
            // other exception type leaves isAuthRelated false.
            isAuthRelated = "CDP.Authorization".equals(((AVODRemoteException)e).getErrorCode());
        }
        return isAuthRelated;
    }
    
}
