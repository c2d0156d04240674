package com.amazon.sics;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells, for an image in one state that should reach another, which transition to take first.
 * It is filled while the graph is built and only read afterwards.
 */
final class SicsTransitionResolver {
    private final Map<SicsInternalState, Map<SicsInternalState, SicsTransitionBase>> routes = new HashMap<>();

    /**
     * Registers the first step from one state towards another, replacing an earlier one.
     */
    void add(final SicsInternalState from, final SicsInternalState to, final SicsTransitionBase transition) {
        if (from == to) {
            throw new IllegalArgumentException("A state has no transition to itself: " + from);
        }
        Map<SicsInternalState, SicsTransitionBase> fromRoutes = routes.get(from);
        if (fromRoutes == null) {
            fromRoutes = new HashMap<>();
            routes.put(from, fromRoutes);
        }
        fromRoutes.put(to, transition);
    }

    /**
     * @return the first transition from one state towards another, or null if there is none.
     */
    SicsTransitionBase get(final SicsInternalState from, final SicsInternalState to) {
        final Map<SicsInternalState, SicsTransitionBase> fromRoutes = routes.get(from);
        return fromRoutes == null ? null : fromRoutes.get(to);
    }
}
