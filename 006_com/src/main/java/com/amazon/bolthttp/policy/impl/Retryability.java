package com.amazon.bolthttp.policy.impl;

import com.amazon.bolthttp.ConnectivityTimeoutException;
import com.google.common.collect.ImmutableSet;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.util.Collection;

/**
 * Sets of exceptions after which an attempt may be repeated.
 */
public final class Retryability {

    /**
     * Network failures that happen before the request reaches the server, so repeating the request
     * cannot apply it twice.
     */
    public static final Collection<Class<? extends Exception>> SAFE_RETRYABLE_NETWORK_EXCEPTIONS =
            ImmutableSet.<Class<? extends Exception>>of(
                    ConnectivityTimeoutException.class,
                    ConnectException.class,
                    NoRouteToHostException.class,
                    UnknownHostException.class);

    private Retryability() {
    }

    /**
     * @return true if the exception is an instance of one of the given classes.
     */
    static boolean isInstanceOfAny(final Exception exception,
            final Collection<? extends Class<? extends Exception>> classes) {
        if (exception == null) {
            return false;
        }
        for (final Class<? extends Exception> clazz : classes) {
            if (clazz.isInstance(exception)) {
                return true;
            }
        }
        return false;
    }
}
