package com.amazon.avod.media.download.plugin;

import com.amazon.avod.media.download.plugin.action.ContentFetcherPluginAction;

/**
 * Fetches one kind of extra content for a title (trickplay images, subtitles, X-Ray) through a
 * chain of actions run by a {@link ContentFetcherPluginExecutor}.
 */
public interface ContentFetcherPlugin {
    /**
     * Gives the plugin the context of the title; called before any other method.
     */
    void init(ContentFetcherPluginContext pluginContext);

    /**
     * @return the first action of a new run; each action may chain the next one.
     */
    ContentFetcherPluginAction getFirstAction();

    /**
     * @return whether the plugin holds its content.
     */
    boolean isComplete();

    /**
     * @return the object runs and clears of this plugin synchronize on.
     */
    Object getLock();

    /**
     * Deletes the content the plugin stored for the title.
     */
    void clear();
}
