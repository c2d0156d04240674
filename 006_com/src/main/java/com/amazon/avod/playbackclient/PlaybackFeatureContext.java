package com.amazon.avod.playbackclient;

import com.amazon.avod.media.download.plugin.ContentFetcherPlugin;
import com.amazon.avod.playbackclient.activity.feature.FeatureFactory;
import com.amazon.avod.playbackclient.activity.feature.PlaybackContentPluginManager;
import com.amazon.avod.playbackclient.activity.feature.PlaybackFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackFeatureManager;
import com.amazon.avod.playbackclient.presenters.PlaybackFeatureFocusManager;
import com.amazon.avod.util.CastUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * Holds organized collections of objects: features and plugins.
 * <p>
 * Features have different runtime roles.  Even when features implement multiple roles, the caller
 * should only interact with it in a specific role.  Contexts return different types for each role.
 * <p>
 * Items collections passed into a context and later returned by a context are not deeply copied.
 * The caller must not make any assumptions except what was passed originally.  Even an
 * {@code ImmutableSet} may be wrapped in another {@code Set}, such as {@code Collections.unmodifiableSet}.
 * <em>Correctness should never depend on runtime typeof or identity checks.</em>
 */
@Immutable
public class PlaybackFeatureContext {

    /**
     * Builder for a {@link PlaybackFeatureContext}.
     */
    public static class Builder {
        /**
         * ImmutableMap.Builder.build throws IllegalArgumentException on duplicate keys. Putting
         * the same feature class twice, for example through two putFeatureSet calls, makes build()
         * fail.
         */
        private final ImmutableMap.Builder<Class<? extends PlaybackFeature>, PlaybackFeature> mFeatureBuilder =
                new ImmutableMap.Builder<>();
        /**
         * ImmutableSet deduplicates by equals and keeps first-insertion order, so each focus
         * listener appears once.
         */
        private final ImmutableSet.Builder<PlaybackFeatureFocusManager.OnFeatureFocusChangedListener> mFeatureFocusBuilder =
                new ImmutableSet.Builder<>();
        private final ImmutableMap.Builder<Class<? extends PlaybackActivityListener>, PlaybackActivityListener> mActivityListenerBuilder =
                new ImmutableMap.Builder<>();
        private final ImmutableMap.Builder<Class<? extends ContentFetcherPlugin>, ContentFetcherPlugin> mPluginBuilder =
                new ImmutableMap.Builder<>();
        private final ImmutableMap.Builder<Class<? extends PlaybackPlayerListener>, PlaybackPlayerListener> mPlayerListenerBuilder =
                new ImmutableMap.Builder<>();

        private final FeatureFactory<PlaybackFeature> mFeatureFactory;
        private final FeatureFactory<ContentFetcherPlugin> mPluginFactory;

        /**
         * @param featureFactory The FeatureFactory instance to create features with.
         * @param pluginFactory The FeatureFactory instance to create plugins with.
         */
        public Builder(@Nonnull final FeatureFactory<PlaybackFeature> featureFactory,
                       @Nonnull final FeatureFactory<ContentFetcherPlugin> pluginFactory) {
            mFeatureFactory = Preconditions.checkNotNull(featureFactory, "FeatureFactory cannot be null");
            mPluginFactory = Preconditions.checkNotNull(pluginFactory, "PluginFactory cannot be null");
        }

        /**
         * Creates each feature of the set with the feature factory and inserts it into the context.
         * This instance will be used for all roles of the same class.
         *
         * @param featureClasses The set of PlaybackFeatures to inject.
         */
        public Builder putFeatureSet(final Set<Class<? extends PlaybackFeature>> featureClasses) {
            // ImmutableMap keeps insertion order, so every collection built from these features
            // follows this set's iteration order.
            for (Class<? extends PlaybackFeature> featureClass : featureClasses) {
                final PlaybackFeature feature = mFeatureFactory.createFeature(featureClass);
                // One instance is created per class and reused for every role it implements. State
                // set through one role is visible through the others.
                put(featureClass, feature);
            }

            return this;
        }

        /**
         * Insert a PlaybackFeature and add it to all associated context collections.
         * A playback feature may be in multiple collections if they are castable to the
         * respective type.
         *
         * @param theClass The runtime class of the feature.  Used for equals() comparison.
         * @param theFeature The playback feature that will be used for all purposes.
         */
        private void put(final Class<? extends PlaybackFeature> theClass, final PlaybackFeature theFeature) {
            // Every map is keyed by the class passed in, not by theFeature.getClass(). Lookups
            // must use that same class.
            mFeatureBuilder.put(theClass, theFeature);

            // The checks are independent, so a feature implementing several listener interfaces is
            // added to each matching collection.
            if (theFeature instanceof PlaybackActivityListener) {
                mActivityListenerBuilder.put(asListenerKey(theClass, PlaybackActivityListener.class), (PlaybackActivityListener)theFeature);
            }
            if (theFeature instanceof PlaybackFeatureFocusManager.OnFeatureFocusChangedListener) {
                mFeatureFocusBuilder.add((PlaybackFeatureFocusManager.OnFeatureFocusChangedListener)theFeature);
            }
            if (theFeature instanceof PlaybackPlayerListener) {
                mPlayerListenerBuilder.put(asListenerKey(theClass, PlaybackPlayerListener.class), (PlaybackPlayerListener)theFeature);
            }
        }

        /**
         * The listener maps are keyed by the configured feature class, which may be a supertype of
         * the listener interface that the feature instance implements.
         */
        @SuppressWarnings("unchecked")
        private static <L> Class<? extends L> asListenerKey(final Class<? extends PlaybackFeature> theClass,
                final Class<L> listenerType) {
            return (Class<? extends L>) (Class<?>) theClass;
        }

        /**
         * Creates each plugin of the set with the plugin factory and inserts it into the context.
         *
         * @param pluginClasses The set of ContentFetcherPlugins to inject.
         */
        private void putPluginSet(final Set<Class<? extends ContentFetcherPlugin>> pluginClasses) {
            // Each plugin class gets a single instance, because duplicates were already merged by
            // the HashSet in getPluginsForFeatureSet.
            for (Class<? extends ContentFetcherPlugin> pluginClass : pluginClasses) {
                putPlugin(pluginClass, mPluginFactory.createFeature(pluginClass));
            }
        }

        /**
         * Insert a ContentFetcherPlugin into the plugin collection.
         *
         * @param theClass The runtime class of the plugin.  Used for equals() comparison.
         * @param thePlugin The plugin that will be used for all purposes.
         */
        private Builder putPlugin(@Nonnull final Class<? extends ContentFetcherPlugin> theClass,
                                  @Nonnull final ContentFetcherPlugin thePlugin) {
            mPluginBuilder.put(theClass, thePlugin);
            return this;
        }

        /**
         * build() is meant to be called once when plugins exist. A second call re-adds the same
         * plugin classes, and the plugin map then throws IllegalArgumentException on duplicate
         * keys.
         */
        public PlaybackFeatureContext build() {
            final ImmutableMap<Class<? extends PlaybackFeature>,PlaybackFeature> featureMap = mFeatureBuilder.build();
            // Plugins are derived from the built feature map, so only features added before this
            // point contribute dependencies. An empty feature set yields an empty plugin manager.
            putPluginSet(getPluginsForFeatureSet(featureMap.values()));
            // The same focus manager instance is kept by the context and also handed to the
            // activity listener manager.
            return new PlaybackFeatureContext(featureMap,
                                              new PlaybackFeatureFocusManager(mFeatureFocusBuilder.build()),
                                              mActivityListenerBuilder.build(),
                                              mPlayerListenerBuilder.build(),
                                              new PlaybackContentPluginManager(mPluginBuilder.build()));
        }
    }

    private final PlaybackFeatureManager mFeatureManager;
    private final PlaybackFeatureFocusManager mPresenterListenerManager;
    private final PlaybackActivityListenerManager mListenerManager;
    private final PlaybackPlayerListenerManager mPlaybackPlayerListenerManager;
    private final PlaybackContentPluginManager mPlaybackContentPluginManager;

    private PlaybackFeatureContext(
            final Map<Class<? extends PlaybackFeature>, PlaybackFeature> theFeatureMap,
            final PlaybackFeatureFocusManager theFeatureFocusListenerManager,
            final Map<Class<? extends PlaybackActivityListener>, PlaybackActivityListener> theActivityListener,
            final Map<Class<? extends PlaybackPlayerListener>, PlaybackPlayerListener> thePlayerListener,
            final PlaybackContentPluginManager thePlaybackContentPluginManager) {
        this(new PlaybackFeatureManager(theFeatureMap),
             theFeatureFocusListenerManager,
             new PlaybackActivityListenerManager(theActivityListener, theFeatureFocusListenerManager),
             new PlaybackPlayerListenerManager(thePlayerListener),
             thePlaybackContentPluginManager);
    }

    /**
     * This constructor takes prebuilt managers so tests can supply their own. No null checks are
     * done here.
     */
    @VisibleForTesting
    PlaybackFeatureContext(final PlaybackFeatureManager theFeatureManager,
                           final PlaybackFeatureFocusManager theFeatureFocusListenerManager,
                           final PlaybackActivityListenerManager theActivityListenerManager,
                           final PlaybackPlayerListenerManager thePlayerListenerManager,
                           final PlaybackContentPluginManager thePlaybackContentPluginManager) {
        mFeatureManager = theFeatureManager;
        mPresenterListenerManager = theFeatureFocusListenerManager;
        mListenerManager = theActivityListenerManager;
        mPlaybackPlayerListenerManager = thePlayerListenerManager;
        mPlaybackContentPluginManager = thePlaybackContentPluginManager;
    }

    public PlaybackFeatureManager getPlaybackFeatureManager() {
        return mFeatureManager;
    }

    public PlaybackFeatureFocusManager getPlaybackFeatureFocusManager() {
        return mPresenterListenerManager;
    }

    public PlaybackActivityListenerManager getListenerManager() {
        return mListenerManager;
    }

    public PlaybackPlayerListenerManager getPlaybackPlayerManager() {
        return mPlaybackPlayerListenerManager;
    }

    public PlaybackContentPluginManager getPlaybackContentPluginManager() {
        return mPlaybackContentPluginManager;
    }

    /**
     * Scans the feature set for {@link PluginDependentFeature} and gathers the
     * plugins needed at runtime by those features.
     */
    private static Set<Class<? extends ContentFetcherPlugin>> getPluginsForFeatureSet(final Collection<PlaybackFeature> featureSet) {
        // A HashSet merges plugins that several features depend on. Its iteration order is
        // unspecified, so plugin creation and insertion order is not stable.
        final Set<Class<? extends ContentFetcherPlugin>> pluginSet = Sets.newHashSet();

        for (final PlaybackFeature feature: featureSet) {
            final PluginDependentFeature pluginDependentFeature
                = CastUtils.castTo(feature, PluginDependentFeature.class);
            // A null cast result means the feature declares no plugin dependencies, and it is
            // skipped.
            if (pluginDependentFeature != null) {
                pluginSet.addAll(pluginDependentFeature.getPluginDependencies());
            }
        }

        return pluginSet;
    }
}
