package com.amazon.avod.media.download.plugin;

import com.amazon.avod.playback.PlaybackEventReporter;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Factory which creates and initializes an instance of {@link ContentFetcherPluginExecutor}
 * with a given set of plugins.
 */
public class ContentFetcherPluginExecutorFactory {
	/**
	 * Initializes a new {@link ContentFetcherPluginExecutor}, initializing every plugin
	 * with a shared {@link ContentFetcherPluginContext}.
	 * 
	 * @param titleId
	 *            - id of the title the plugins are executed for.
	 * @param isTrailer
	 *            - true if the call originates for a trailer, false otherwise.
	 * @param pluginSet
	 *            - set of plugins to be executed, in iteration order.
	 * @param eventReporter
	 *            - reporter for playback events. Can be null.
	 * @return An instance of {@link ContentFetcherPluginExecutor} for executing
	 *         the given plugins.
	 */
	public ContentFetcherPluginExecutor newPluginExecutor(final String titleId, final boolean isTrailer,
			final Set<? extends ContentFetcherPlugin> pluginSet, final @Nullable PlaybackEventReporter eventReporter) {
		// One context is built and shared by all plugins of this executor.
		final ContentFetcherPluginContext context = new ContentFetcherPluginContext(titleId, isTrailer, eventReporter);
		final List<ContentFetcherPlugin> plugins = Lists.newArrayListWithCapacity(pluginSet.size());
		// Plugins are initialized in the set's iteration order, and each is added only after its
		// init returns; if any init throws, no executor is built.
		for (final ContentFetcherPlugin plugin : pluginSet) {
			plugin.init(context);
			plugins.add(plugin);
		}
		// The executor gets the plugins in the same order; an empty set yields an executor with no
		// plugins.
		return new ContentFetcherPluginExecutorImpl(plugins);
	}
}
