package com.amazon.avod.media.download.internal;

import com.amazon.avod.media.download.plugin.ContentFetcherPlugin;
import com.amazon.avod.media.download.plugin.ContentFetcherPluginExecutor;
import com.amazon.avod.media.download.plugin.ContentFetcherPluginExecutorFactory;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.google.common.base.Preconditions;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Provider;

/**
 * Builds the plugin executors that fetch the extra content (trickplay, subtitles, X-Ray) of a
 * download, with one new plugin from each registered provider.
 */
public class DownloadContentFetcherPluginExecutorFactory {
    private final ContentFetcherPluginExecutorFactory mExecutorFactory;
    private final Set<Provider<? extends ContentFetcherPlugin>> mPluginProviders = new CopyOnWriteArraySet<>();

    public DownloadContentFetcherPluginExecutorFactory() {
        this(new ContentFetcherPluginExecutorFactory());
    }

    DownloadContentFetcherPluginExecutorFactory(@Nonnull final ContentFetcherPluginExecutorFactory executorFactory) {
        mExecutorFactory = Preconditions.checkNotNull(executorFactory, "executorFactory");
    }

    /**
     * Registers a plugin provider; its plugins run with every download started afterwards.
     */
    public void registerPluginProvider(@Nonnull final Provider<? extends ContentFetcherPlugin> pluginProvider) {
        mPluginProviders.add(Preconditions.checkNotNull(pluginProvider, "pluginProvider"));
    }

    /**
     * @param asin the title being downloaded.
     * @param eventReporter reporter for the plugins' events, may be null.
     * @return an executor holding one new plugin per registered provider, in registration order.
     */
    @Nonnull
    public ContentFetcherPluginExecutor newDownloadContentFetcherPluginExecutor(@Nonnull final String asin,
            @Nullable final PlaybackEventReporter eventReporter) {
        final Set<ContentFetcherPlugin> plugins = new LinkedHashSet<>();
        for (final Provider<? extends ContentFetcherPlugin> provider : mPluginProviders) {
            plugins.add(provider.get());
        }
        return mExecutorFactory.newPluginExecutor(asin, false, plugins, eventReporter);
    }
}
