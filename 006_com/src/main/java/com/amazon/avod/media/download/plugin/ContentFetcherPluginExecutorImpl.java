package com.amazon.avod.media.download.plugin;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.download.plugin.action.ContentFetcherPluginAction;
import com.amazon.avod.media.download.plugin.action.ContentPluginActionResult;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Runs each plugin's action chain on a background thread, holding the plugin's lock. A plugin
 * that already holds its content is not run again. A chain stops at the first action that
 * fails or throws.
 */
public class ContentFetcherPluginExecutorImpl implements ContentFetcherPluginExecutor {
    private static final Executor PLUGIN_EXECUTOR = NamedExecutors.newFixedThreadPool(
            2, "AIV.ContentFetcherPlugin-%d", Profiler.TRACE_LV_2);

    private final ImmutableList<ContentFetcherPlugin> mPlugins;
    private final Executor mExecutor;
    private final Set<ContentFetcherPluginExecutorListener> mListeners = new CopyOnWriteArraySet<>();

    public ContentFetcherPluginExecutorImpl(@Nonnull final List<ContentFetcherPlugin> plugins) {
        this(plugins, PLUGIN_EXECUTOR);
    }

    @VisibleForTesting
    ContentFetcherPluginExecutorImpl(@Nonnull final List<ContentFetcherPlugin> plugins, @Nonnull final Executor executor) {
        mPlugins = ImmutableList.copyOf(plugins);
        mExecutor = Preconditions.checkNotNull(executor, "executor");
    }

    @Override
    public void start() {
        for (final ContentFetcherPlugin plugin : mPlugins) {
            for (final ContentFetcherPluginExecutorListener listener : mListeners) {
                listener.onDownloadStart(plugin);
            }
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    runPlugin(plugin);
                }
            });
        }
    }

    /**
     * Clears each plugin on the plugins' executor, once a chain that holds its lock has ended: a chain may be waiting
     * on a download that the player's teardown, which follows, lets run.
     */
    @Override
    public void clear() {
        for (final ContentFetcherPlugin plugin : mPlugins) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (plugin.getLock()) {
                        plugin.clear();
                    }
                }
            });
        }
    }

    @Override
    public void addPluginListener(@Nonnull final ContentFetcherPluginExecutorListener listener) {
        mListeners.add(Preconditions.checkNotNull(listener, "listener"));
    }

    @Override
    public void removePluginListener(final ContentFetcherPluginExecutorListener listener) {
        mListeners.remove(listener);
    }

    @VisibleForTesting
    void runPlugin(@Nonnull final ContentFetcherPlugin plugin) {
        final String pluginName = plugin.getClass().getSimpleName();
        final Stopwatch stopwatch = Stopwatch.createStarted();
        try {
            synchronized (plugin.getLock()) {
                if (plugin.isComplete()) {
                    DLog.logf("Plugin %s already holds its content", pluginName);
                } else {
                    ContentFetcherPluginAction action = plugin.getFirstAction();
                    while (action != null) {
                        final ContentPluginActionResult result = action.call();
                        DLog.logf("Plugin %s action %s: %s", pluginName, action.getClass().getSimpleName(), result);
                        if (result == null || !result.isSuccess()) {
                            break;
                        }
                        action = action.hasNext() ? action.next() : null;
                    }
                }
            }
        } catch (final Exception e) {
            DLog.exceptionf(e, "Plugin %s failed", pluginName);
        }
        final TimeSpan downloadTime = TimeSpan.fromMilliseconds(stopwatch.stop().elapsed(TimeUnit.MILLISECONDS));
        for (final ContentFetcherPluginExecutorListener listener : mListeners) {
            listener.onDownloadComplete(plugin, downloadTime);
        }
    }
}
