package com.amazon.bolthttp.policy;

import javax.annotation.Nonnull;

/**
 * Supplies the timeouts of one network attempt. {@link com.amazon.bolthttp.Request#UNSET_TIMEOUT}
 * keeps the connection's default for the connect and read timeouts.
 *
 * @param <T> the kind of attempt context the policy works on
 */
public interface TimeoutPolicy<T extends AttemptContext> {

    /**
     * @return milliseconds to wait for the device to have a network connection.
     */
    long getConnectivityTimeoutMillis(@Nonnull T context);

    /**
     * @return milliseconds to wait for the connection to the server.
     */
    long getConnectTimeoutMillis(@Nonnull T context);

    /**
     * @return milliseconds to wait for data from the server.
     */
    long getReadTimeoutMillis(@Nonnull T context);
}
