package com.amazon.avod.media.download.plugin;

/**
 * Runs a set of {@link ContentFetcherPlugin}s for one title.
 */
public interface ContentFetcherPluginExecutor {
    /**
     * Starts every plugin. Listeners hear each start on the calling thread and each completion
     * on the thread that ran the plugin.
     */
    void start();

    /**
     * Deletes the content every plugin stored for the title.
     */
    void clear();

    void addPluginListener(ContentFetcherPluginExecutorListener listener);

    void removePluginListener(ContentFetcherPluginExecutorListener listener);
}
