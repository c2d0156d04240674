package com.amazon.avod.media.download.plugin.action;

import java.util.concurrent.Callable;

/**
 * One step of a plugin's run. Calling it does the step's work; an action may chain the next one.
 */
public interface ContentFetcherPluginAction extends Callable<ContentPluginActionResult> {
    /**
     * @return whether another action follows this one.
     */
    boolean hasNext();

    /**
     * @return the action that follows this one, or null at the end of the chain.
     */
    ContentFetcherPluginAction next();
}
