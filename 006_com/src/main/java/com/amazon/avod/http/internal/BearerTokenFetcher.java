package com.amazon.avod.http.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.amazon.avod.util.DLog;
import com.amazon.identity.auth.device.api.MAPFuture;
import com.amazon.identity.auth.device.api.TokenManagement;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Fetches OAuth access tokens for a user from the device's sign-in service (MAP). Blocks while the
 * service answers, so it must not run on the main thread.
 */
class BearerTokenFetcher {

    private final TokenManagement mTokenManagement;

    BearerTokenFetcher(@Nonnull final Context context) {
        mTokenManagement = new TokenManagement(Preconditions.checkNotNull(context, "context"));
    }

    /**
     * Asks the sign-in service for an access token of the user that stays valid for at least the
     * given time.
     *
     * @param directedId       the user's directed id.
     * @param minimumTtlMillis how long the token must stay valid at least.
     * @param forceRefresh     true to get a new token instead of the one the service holds.
     * @return the token, with its expiry in milliseconds since boot, or null if none could be had.
     */
    @Nullable
    BearerToken getNewTokenFromMap(@Nonnull final String directedId, final long minimumTtlMillis,
            final boolean forceRefresh) {
        Preconditions.checkNotNull(directedId, "directedId");
        final Bundle options = new Bundle();
        options.putBoolean(TokenManagement.KEY_FORCE_REFRESH, forceRefresh);
        options.putLong(TokenManagement.KEY_MIN_TTL_MILLIS, minimumTtlMillis);

        // The expiry is counted from before the call, so the token is never thought to live longer
        // than it does.
        final long requestTimeMillis = SystemClock.elapsedRealtime();
        try {
            final MAPFuture<Bundle> future = mTokenManagement.getToken(directedId,
                    TokenManagement.ACCESS_TOKEN_TYPE, options, null);
            final Bundle result = future.get();
            final String token = result == null ? null : result.getString(TokenManagement.KEY_VALUE);
            if (Strings.isNullOrEmpty(token)) {
                DLog.warnf("Sign-in service returned no access token for %s", directedId.hashCode());
                return null;
            }
            return new BearerToken(token, requestTimeMillis + minimumTtlMillis, directedId);
        } catch (final Exception e) {
            // The service reports its errors as exceptions of the future; none is worth more than a
            // missing token to the caller.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            DLog.exceptionf(e, "Failed to fetch the access token for %s", directedId.hashCode());
        }
        return null;
    }
}
