package com.amazon.avod.http.internal;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Immutable except for the rejected flag, which only ever goes from false to true. The token and
 * directed id are never null.
 */
final class BearerToken {
    private final String mToken;
    private final long mExpiryTimeMillis;
    private final String mDirectedId;
    /**
     * volatile, so a markRejected call on one thread is seen by a lock-free isRejected read on
     * another.
     */
    private volatile boolean mIsRejected = false;

    BearerToken(final String token, final long expiryTimeMillis, final String directedId) {
        mToken = Preconditions.checkNotNull(token);
        mExpiryTimeMillis = expiryTimeMillis;
        mDirectedId = Preconditions.checkNotNull(directedId);
    }

    /**
     * @return The String representation of this oauth token.
     */
    @Nonnull
    public String getToken() {
        return mToken;
    }

    /**
     * @return Time in milliseconds since this device booted when the token expires.
     */
    public long getExpiryTimeMillis() {
        return mExpiryTimeMillis;
    }

    /**
     * @return String representation of the DirectedId that this oauth token is for.
     */
    @Nonnull
    public String getDirectedId() {
        return mDirectedId;
    }

    /**
     * @return True if this token has been marked as rejected.
     */
    public boolean isRejected() {
        return mIsRejected;
    }

    /**
     * Mark in this object to request a new token from the oauth server.
     */
    public void markRejected() {
        mIsRejected = true;
    }
}
