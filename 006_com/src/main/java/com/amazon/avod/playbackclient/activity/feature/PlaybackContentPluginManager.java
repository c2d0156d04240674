/*
 * Wraps each plugin in a SinglePluginExecutor, keyed by plugin class, and runs them as a group
 * through one playback session. The constructor builds the executor map once. prepareForPlayback
 * prepares every executor and then hooks a start listener onto the controller's event dispatch, so
 * the start event can only reach executors that are already prepared. When that event fires, every
 * executor is asked to start fetching. reset removes the listener and resets the executors, so it
 * must follow prepareForPlayback, which is where the dispatch is stored.
 */
package com.amazon.avod.playbackclient.activity.feature;

import com.amazon.avod.media.download.plugin.ContentFetcherPlugin;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playbackclient.PlaybackContext;
import com.amazon.avod.playbackclient.control.PlaybackEventDispatch;
import com.amazon.avod.playbackclient.listeners.BasePlaybackStateEventListener;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Orchestrates a collection of plugin executors used for a playback session.
 * Each executor is prepared with the PlaybackContext during prepareForPlayback, and data fetching is
 * initiated once playback starts.
 * Registers directly onto the PlaybackEventDispatch within the prepareForPlayback method.
 * Listeners can be registered on plugins to be notified when a plugin starts and finishes.
 */
@NotThreadSafe
public class PlaybackContentPluginManager {

    /**
     * Listens for download status events on a specific Plugin.
     */
    public interface PlaybackContentPluginExecutorListener {

        /**
         * Called for the one plugin whose class this listener was registered under through
         * registerListener.
         */
        void onPluginStart(ContentFetcherPlugin plugin);

        void onPluginFinish(ContentFetcherPlugin plugin);
    }

    /**
     * Turns each plugin instance into its own executor; a null plugin fails here with a
     * NullPointerException while the map is being built.
     */
    private static final Function<ContentFetcherPlugin, SinglePluginExecutor> PLUGIN_INSTANCE_TO_EXECUTOR_TRANSFORM =
            new Function<ContentFetcherPlugin, SinglePluginExecutor>() {
        @Override
        public SinglePluginExecutor apply(final ContentFetcherPlugin plugin) {
            Preconditions.checkNotNull(plugin, "Plugin instance was null.");
            return new SinglePluginExecutor(plugin);
        }
    };

    /**
     * Stays null until prepareForPlayback runs; reset uses it to detach the start listener.
     */
    private PlaybackEventDispatch mPlaybackEventDispatch;

    /**
     * Kept in a field so that reset can pass the same instance to removePlaybackStateEventListener
     * that was added.
     */
    private final PlaybackStateEventListener mPlaybackStartListener = new BasePlaybackStateEventListener() {
        @Override
        public void onStart(final PlaybackEventContext playbackEventContext) {
            // Once playback starts, let each plugin executor start fetching its data if necessary.
            for (final SinglePluginExecutor pluginExecutor : mPluginExecutorMap.values()) {
                pluginExecutor.initiateDataFetchIfNecessary();
            }
        }
    };

    /**
     * Keyed by plugin class, so each class maps to at most one executor; registerListener looks up
     * its listeners here.
     */
    private final ImmutableMap<Class<? extends ContentFetcherPlugin>, SinglePluginExecutor> mPluginExecutorMap;

    public PlaybackContentPluginManager(@Nonnull final Map<Class<? extends ContentFetcherPlugin>, ContentFetcherPlugin> pluginInstanceMap) {
        // transformValues gives a lazy view, so copyOf runs the transform once per entry and keeps
        // one fixed executor for each plugin.
        this(ImmutableMap.copyOf(Maps.transformValues(pluginInstanceMap, PLUGIN_INSTANCE_TO_EXECUTOR_TRANSFORM)));
    }

    @VisibleForTesting
    PlaybackContentPluginManager(@Nonnull final ImmutableMap<Class<? extends ContentFetcherPlugin>, SinglePluginExecutor> pluginExecutorMap) {
        mPluginExecutorMap = Preconditions.<ImmutableMap<Class<? extends ContentFetcherPlugin>, SinglePluginExecutor>>checkNotNull(pluginExecutorMap);
    }

    public void prepareForPlayback(@Nonnull final PlaybackContext playbackContext) {
        Preconditions.checkNotNull(playbackContext, "Playback context is required.");
        final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.INFO, "%s:prepareForPlayback", this.getClass().getSimpleName());
        for (final SinglePluginExecutor pluginExecutor : mPluginExecutorMap.values()) {
            pluginExecutor.prepareForPlayback(playbackContext);
        }

        // The dispatch is taken from the context on every call, and the listener is added after
        // every executor has been prepared.
        mPlaybackEventDispatch = playbackContext.getPlaybackController().getEventDispatch();
        mPlaybackEventDispatch.addPlaybackStateEventListener(mPlaybackStartListener);
        Profiler.endTrace(traceKey);
    }

    public void registerListener(@Nonnull final Class<? extends ContentFetcherPlugin> pluginClazz,
                                 @Nonnull final PlaybackContentPluginExecutorListener listener) {
        Preconditions.checkNotNull(pluginClazz, "The plugin class is required to register a listener to its download process.");
        Preconditions.checkNotNull(listener, "A listener is required when registering.");
        // A class with no entry fails with IllegalStateException rather than being ignored.
        Preconditions.checkState(mPluginExecutorMap.containsKey(pluginClazz), "No mapping exists for %s. Make sure the plugin manager is wired up for this dependency.",
                pluginClazz.getSimpleName());

        final SinglePluginExecutor pluginExecutor = mPluginExecutorMap.get(pluginClazz);
        pluginExecutor.registerListener(listener);
    }

    /*
     * Resets the state of the playback event listener and of each plugin executor.
     */
    public void reset() {
        // Needs the dispatch stored by prepareForPlayback; the listener is added again on the next
        // prepareForPlayback.
        mPlaybackEventDispatch.removePlaybackStateEventListener(mPlaybackStartListener);
        for (final SinglePluginExecutor pluginExecutor : mPluginExecutorMap.values()) {
            pluginExecutor.reset();
        }
    }
}
