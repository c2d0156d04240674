package com.amazon.avod.playbackclient.trickplay.views;

import android.graphics.drawable.Drawable;

import com.amazon.avod.playbackclient.trickplay.TrickplayIndex;

import javax.annotation.Nonnull;

/**
 * Intermediary to encapsulate the TrickplayCache and the Window.
 */
public interface TrickplayImageController {

    /**
     * Initialize the underlying image cache.
     */
    boolean initializeManifest(@Nonnull final TrickplayIndex trickplayIndex);

    /**
     * Update the screen with the associated drawable.
     */
    void updateImageDrawable(final Drawable imageDrawable);

    /**
     * Update the image shown for the given timecode.
     */
    void updateTimecode(final long timecode);

    /**
     * Show the Trickplay window.
     */
    void show();

    /**
     * Hide the Trickplay window.
     */
    void hide();
}
