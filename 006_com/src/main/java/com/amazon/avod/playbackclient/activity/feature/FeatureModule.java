package com.amazon.avod.playbackclient.activity.feature;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.inject.Provider;

/**
 * A base class for classes providing specialized functionality. The given feature factory
 * will keep track of this provider and use it to generate new functionality.
 *
 * @param <T> the base class objects inherit from
 */
public abstract class FeatureModule<T> {

    /**
     * A linked map keeps registration order, and getProviders preserves it. Re-adding a class
     * replaces its provider but keeps its original position.
     */
    private final Map<Class<? extends T>, Provider<? extends T>> mProviderMap =
            Maps.newLinkedHashMap();

    protected <U extends T> void addProvider(final Class<U> clazz, final Provider<U> provider) {
        mProviderMap.put(clazz, provider);
    }

    public final ImmutableMap<Class<? extends T>, Provider<? extends T>> getProviders() {
        // Returns a snapshot. Providers added afterwards do not appear in maps already returned.
        return ImmutableMap.copyOf(mProviderMap);
    }
}
