package com.amazon.avod.xray.card.controller.slidingwindow;

import com.amazon.avod.client.loadlistener.LoadEventListener;

import javax.annotation.Nonnull;

/**
 * Allows listening in on when images show their spinners or load the image.
 */
public interface ImageLoadtimeTrackingAdapter {
    /**
     * How many images are actually being loaded and tracked. This is the current source of truth answer
     * @return The number of images of being timed.
     */
    int getNumberOfImagesTracked();

    /**
     * This will preserve the currently tracked number of images and ignore all the new images.
     * This is typically used when you want to lock in the performace times
     */
    void lockInImageTracker();

    /**
     * This will reset the ImageTracker so it can be reused.  Assumes a fresh view.
     */
    void resetLoading();

    /**
     * Register a listener so you can be notified of the load metrics
     * @param loadListener The listener being registered.
     */
    void setLoadListener(@Nonnull LoadEventListener loadListener);
}
