package com.amazon.avod.http.internal;

import android.content.Context;
import android.os.SystemClock;

import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Client-side storage for {@code BearerToken}.
 */
public class BearerTokenCache {
    /**
     * Fraction of the minimum OAuth TTL that is subtracted from a token's expiry time when
     * checking whether a cached token is still valid.
     */
    @VisibleForTesting
    static final float OAUTH_TTL_MARGIN_OF_ERROR_PERCENT = 0.1f;

    /**
     * The minimum OAuth Token's TTL requested when fetching a new token: 15 minutes.
     */
    @VisibleForTesting
    static final long MINIMUM_OAUTH_TTL_MS = TimeUnit.MINUTES.toMillis(15);

    /**
     * 15 minutes is 900,000 ms, and 900,000 × 0.1 gives 90,000 ms. A cached token therefore counts
     * as expired 90 seconds before its real expiry.
     */
    static final long OAUTH_TTL_MARGIN_OF_ERROR_MS =
            (long) (MINIMUM_OAUTH_TTL_MS * OAUTH_TTL_MARGIN_OF_ERROR_PERCENT);

    /**
     * Guards fetch-and-store so a cache miss for any user triggers at most one fetch at a time.
     * Reads outside the lock rely on ConcurrentHashMap alone.
     */
    private final Object mTokenLock = new Object();
    private final Map<String, BearerToken> mTokenMap = new ConcurrentHashMap<>();

    /**
     * The pre-configured token provider and {@link AccountManager} implementation to use in order to
     * fetch {@link BearerToken BearerTokens}.
     */
    private final BearerTokenFetcher mBearerTokenFetcher;
    private final AccountManager mAccountManager;

    /**
     * Internal constructor for testing purposes.
     *
     * @param bearerTokenFetcher The {@code BearerTokenFetcher} to get the Bearer tokens.
     * @param accountManager     The {@code AccountManager} to retrieve the currently logged in users.
     */
    @VisibleForTesting
    BearerTokenCache(final BearerTokenFetcher bearerTokenFetcher, final AccountManager accountManager) {
        mBearerTokenFetcher = bearerTokenFetcher;
        mAccountManager = accountManager;
    }

    public BearerTokenCache(@Nonnull final Context context, @Nonnull final AccountManager accountManager) {
        this(new BearerTokenFetcher(context), accountManager);
    }

    /**
     * @return The current Bearer token for the currently logged in and active user. Returns null if there is no currently logged in user.
     */
    @Nullable
    public String getBearerTokenForCurrentUser() {
        final String currentDirectedId = mAccountManager.getLoggedInAccountIDFromCache();

        return Strings.isNullOrEmpty(currentDirectedId)
                ? null
                    : getBearerTokenForUser(currentDirectedId);
    }

    /**
     * Retrieves a cached Bearer token for the given user. If a valid token is not already cached, a new one is fetched.
     * <p>
     * Remember that this method may cause network operations to happen and so <b>should not be called on the Main Thread</b>.
     *
     * @param directedId The requested user's DirectedID.
     * @return The {@code BearerToken} for the specified user or null if the token could not be found.
     */
    @Nullable
    public String getBearerTokenForUser(@Nonnull final String directedId) {
        Preconditions.checkNotNull(directedId, "directedId");
        final TraceKey key = Profiler.beginTrace(Profiler.TraceLevel.INFO, "BearerTokenCache:getBearerTokenForUser:%s", directedId);
        try {
            {
                // Optimistically lock-free read from map in case we already have a token.
                final BearerToken cachedToken = mTokenMap.get(directedId);

                if (isTokenValid(cachedToken)) {
                    return cachedToken.getToken();
                }
            }

            // Token is null or invalid, so synchronize the double-checked fetch
            synchronized (mTokenLock) {
                // Re-read under the lock. Another thread may have stored a fresh token while this
                // one waited, and that token is reused rather than fetched again.
                final BearerToken cachedTokenWithinLock = mTokenMap.get(directedId);
                if (isTokenValid(cachedTokenWithinLock)) {
                    return cachedTokenWithinLock.getToken();
                }

                // Only force a refresh when the cached token has been rejected.
                final boolean shouldForceRefreshToken = cachedTokenWithinLock != null && cachedTokenWithinLock.isRejected();

                // The fetch runs while holding the lock. It blocks other users' misses and
                // clearCache until it returns.
                final BearerToken newToken = mBearerTokenFetcher.getNewTokenFromMap(
                        directedId, MINIMUM_OAUTH_TTL_MS, shouldForceRefreshToken);
                if (newToken == null) {
                    // Only the hash of the directed id is logged, never the id itself.
                    DLog.warnf("Unable to fetch bearer token for %s", directedId.hashCode());
                    // Dropping the entry means a later call no longer sees a rejected token, so
                    // that call fetches without forcing a refresh.
                    mTokenMap.remove(directedId);
                    return null;
                } else {
                    DLog.logf("Bearer token retrieved for %s.",
                            Integer.valueOf(directedId.hashCode()));

                    mTokenMap.put(directedId, newToken);
                    return newToken.getToken();
                }
            }
        } finally {
            Profiler.endTrace(key);
        }
    }

    /**
     * Invalidates the currently logged in and active user's OAuth token.
     * @param invalidToken The Oauth token to invalidate
     */
    public void invalidateBearerTokenForCurrentUser(@Nonnull final String invalidToken) {
        final String currentDirectedId = mAccountManager.getLoggedInAccountIDFromCache();

        if (!Strings.isNullOrEmpty(currentDirectedId)) {
            invalidateBearerTokenForUser(currentDirectedId, invalidToken);
        }
    }

    /**
     * Marks the provided user's cached token as rejected if it matches the given token, so that the
     * next request fetches a new token with a forced refresh.
     *
     * @param directedId The requested user's DirectedID.
     * @param invalidToken The Bearer Token to invalidate
     */
    public void invalidateBearerTokenForUser(@Nonnull final String directedId, @Nonnull final String invalidToken) {
        Preconditions.checkNotNull(directedId, "directedId");
        // No lock is needed here. The entry is only rejected if it still holds this exact token,
        // so invalidating an old token never rejects a newer replacement.
        final BearerToken token = mTokenMap.get(directedId);
        if (token != null && token.getToken().equals(invalidToken)) {
            token.markRejected();
        }
    }

    /**
     * Clears the token map of all cached tokens.
     */
    public void clearCache() {
        // Under the lock, a clear waits for an in-progress fetch to store its token and then
        // removes that token too.
        synchronized (mTokenLock) {
            mTokenMap.clear();
        }
    }

    /**
     * Compute whether a cached token is valid.
     *
     * @param token An existing pre-retrieved bearer token.
     * @return True if the token is non-null, not expired (with margin of error) and not rejected.
     */
    private boolean isTokenValid(@Nullable final BearerToken token) {
        if (token == null) {
            return false;
        }

        final long tokenExpiryWithMarginOfError = token.getExpiryTimeMillis() - OAUTH_TTL_MARGIN_OF_ERROR_MS;
        // Both values are milliseconds since boot. For example, an expiry of 1,000,000 counts as
        // expired from 910,000 on.
        final boolean isTokenExpired = SystemClock.elapsedRealtime() >= tokenExpiryWithMarginOfError;

        return !isTokenExpired && !token.isRejected();
    }
}
