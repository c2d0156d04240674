package com.amazon.avod.media.download.plugin;

import com.amazon.avod.media.TimeSpan;

/**
 * Listener for the runs of a {@link ContentFetcherPluginExecutor}.
 */
public interface ContentFetcherPluginExecutorListener {
    /**
     * Called on the thread that started the executor, before the plugin runs.
     */
    void onDownloadStart(ContentFetcherPlugin plugin);

    /**
     * Called when the plugin's run has ended, whatever its outcome.
     *
     * @param downloadTime how long the run took.
     */
    void onDownloadComplete(ContentFetcherPlugin plugin, TimeSpan downloadTime);
}
