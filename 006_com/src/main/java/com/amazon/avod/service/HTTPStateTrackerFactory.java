package com.amazon.avod.service;

import com.amazon.avod.http.HTTPStateTracker;
import com.google.common.base.Preconditions;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Hands out one {@link HTTPStateTracker} per service path, so every caller of a service sees the
 * back off that the service asked for.
 */
@ThreadSafe
public class HTTPStateTrackerFactory {

    private final ConcurrentMap<String, HTTPStateTracker> mTrackers = new ConcurrentHashMap<>();

    /**
     * @param servicePath the service path, e.g. "catalog/Browse".
     * @return the tracker shared by all calls to that service.
     */
    @Nonnull
    public HTTPStateTracker getStateTracker(@Nonnull final String servicePath) {
        Preconditions.checkNotNull(servicePath, "servicePath");
        final HTTPStateTracker tracker = mTrackers.get(servicePath);
        if (tracker != null) {
            return tracker;
        }
        final HTTPStateTracker newTracker = new HTTPStateTracker();
        final HTTPStateTracker existing = mTrackers.putIfAbsent(servicePath, newTracker);
        return existing != null ? existing : newTracker;
    }
}
