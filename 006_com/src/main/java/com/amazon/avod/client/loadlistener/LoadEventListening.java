package com.amazon.avod.client.loadlistener;

/**
 * Marker interface for sub-classes to implement when they wish to provide the ability to be
 * notified of a load event.
 */
public interface LoadEventListening {

    /**
     * Set a listener for the load event (i.e. when a view has completed its loading operation).
     */
    void setOnLoadListener(LoadEventListener loadEventListener);
}
