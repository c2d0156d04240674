package com.amazon.sics;

/**
 * Receives the events of a cache, or of one image. Calls arrive on the cache's looper thread.
 */
public interface ISicsObserver {
    /**
     * The cache has finished starting and accepts requests.
     */
    void onSicsReady();

    /**
     * The image's current state has changed.
     */
    void onSicsImageChanged(ISicsImage image);

    /**
     * A request for the image failed; the image is on its way back to not loaded.
     */
    void onSicsError(ISicsImage image, SicsError error);
}
