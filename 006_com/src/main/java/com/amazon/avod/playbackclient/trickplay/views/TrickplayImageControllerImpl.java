/*
 * Bridges a TrickplayCache and a TrickplayWindow. initializeManifest registers this controller
 * with the cache for an index and, only when that succeeds, sizes the window to the index's image
 * dimensions. Timecodes go to the cache, drawables go to the window, and show and hide pass
 * straight through to the window.
 */
package com.amazon.avod.playbackclient.trickplay.views;

import android.graphics.drawable.Drawable;

import com.amazon.avod.playbackclient.graphics.cache.TrickplayCache;
import com.amazon.avod.playbackclient.trickplay.TrickplayIndex;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Updates the Trickplay image as well as the manifest, coordinating between the window and the cache.
 */
public class TrickplayImageControllerImpl implements TrickplayImageController {

    private final TrickplayCache mImageCache;
    private final TrickplayWindow mTrickplayWindow;

    public TrickplayImageControllerImpl(@Nonnull final TrickplayWindow trickplayWindow,
                                        @Nonnull final TrickplayCache trickplayCache) {
        mTrickplayWindow = Preconditions.checkNotNull(trickplayWindow);
        mImageCache = Preconditions.checkNotNull(trickplayCache);
    }

    public boolean initializeManifest(final TrickplayIndex trickplayIndex) {
        Preconditions.checkNotNull(trickplayIndex);
        // The cache receives this controller itself. A false result leaves the window dimensions
        // unchanged and is returned so callers can skip image updates.
        boolean initialized = mImageCache.register(this, trickplayIndex);
        if (initialized) {
            mTrickplayWindow.setImageDimensions(trickplayIndex.getImageDimensions());
        }
        return initialized;
    }

    public void updateImageDrawable(final Drawable imageDrawable) {
        mTrickplayWindow.setImageDrawable(imageDrawable);
    }

    public void updateTimecode(final long timecode) {
        // No image is set directly here; the cache is asked to update the view for this timecode.
        mImageCache.updateView(timecode);
    }

    public void show() {
        mTrickplayWindow.show();
    }

    public void hide() {
        mTrickplayWindow.hide();
    }
}
