package com.amazon.avod.client.loadlistener;

/**
 * Told when something it waits for has finished loading.
 */
public interface LoadEventListener {

    /**
     * Called once the load has finished.
     */
    void onLoad();
}
