package com.amazon.avod.playbackclient.activity.feature;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.inject.Provider;

/**
 * Creates features given a module.
 *
 * @param <T> Base class or interface that all features implement. Create
 * different {@link FeatureFactory}s for different base classes.
 */
public class FeatureFactory<T> {

    /**
     * Keyed by the exact class passed at registration. A later addModule or addProvider for the
     * same class replaces the earlier provider, so the last registration wins.
     */
    private Map<Class<? extends T>, Provider<? extends T>> mFeatureProviders = Maps.newHashMap();

    /**
     * Adds all providers from the given module
     */
    @Nonnull
    public FeatureFactory<T> addModule(@Nonnull final FeatureModule<T> module) {
        mFeatureProviders.putAll(module.getProviders());
        return this;
    }

    /**
     * Adds the given provider to the factory
     */
    @Nonnull
    public <U extends T> FeatureFactory<T> addProvider(@Nonnull final Class<U> featureClass,
            @Nonnull final Provider<U> provider) {
        mFeatureProviders.put(featureClass, provider);
        return this;
    }

    /**
     * @param featureClass the class to create
     * @return a feature which extends the given class
     */
    @Nonnull
    public T createFeature(@Nonnull final Class<? extends T> featureClass) {
        Preconditions.checkNotNull(featureClass, "featureClass cannot be null");
        Provider<? extends T> provider = mFeatureProviders.get(featureClass);
        // Lookup matches the registered key only; a subclass or interface of a key is not found.
        // Any class never registered throws IllegalStateException here.
        Preconditions.checkState(provider != null, "Not configured to build " + featureClass);

        // The provider is asked again on every call, so whether callers share an instance depends
        // on the provider.
        return provider.get();
    }
}
