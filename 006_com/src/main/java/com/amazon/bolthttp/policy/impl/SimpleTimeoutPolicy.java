package com.amazon.bolthttp.policy.impl;

import com.amazon.bolthttp.policy.AttemptContext;
import com.amazon.bolthttp.policy.TimeoutPolicy;

import javax.annotation.Nonnull;

/**
 * The same fixed timeouts for every attempt.
 */
public class SimpleTimeoutPolicy implements TimeoutPolicy<AttemptContext> {

    public static final long DEFAULT_CONNECTIVITY_TIMEOUT_MILLIS = 30000;
    public static final long DEFAULT_CONNECT_TIMEOUT_MILLIS = 15000;
    public static final long DEFAULT_READ_TIMEOUT_MILLIS = 30000;

    private final long mConnectivityTimeoutMillis;
    private final long mConnectTimeoutMillis;
    private final long mReadTimeoutMillis;

    public SimpleTimeoutPolicy() {
        this(DEFAULT_CONNECTIVITY_TIMEOUT_MILLIS, DEFAULT_CONNECT_TIMEOUT_MILLIS, DEFAULT_READ_TIMEOUT_MILLIS);
    }

    /**
     * @param connectivityTimeoutMillis how long to wait for a network connection
     * @param connectTimeoutMillis      how long to wait for the server connection
     * @param readTimeoutMillis         how long to wait for data
     */
    public SimpleTimeoutPolicy(final long connectivityTimeoutMillis, final long connectTimeoutMillis,
            final long readTimeoutMillis) {
        mConnectivityTimeoutMillis = connectivityTimeoutMillis;
        mConnectTimeoutMillis = connectTimeoutMillis;
        mReadTimeoutMillis = readTimeoutMillis;
    }

    @Override
    public long getConnectivityTimeoutMillis(@Nonnull final AttemptContext context) {
        return mConnectivityTimeoutMillis;
    }

    @Override
    public long getConnectTimeoutMillis(@Nonnull final AttemptContext context) {
        return mConnectTimeoutMillis;
    }

    @Override
    public long getReadTimeoutMillis(@Nonnull final AttemptContext context) {
        return mReadTimeoutMillis;
    }
}
