package com.amazon.avod.graphics;

import android.graphics.drawable.Drawable;

import com.amazon.sics.IFileIdentifier;

/**
 * Callback used when an image was not ready at request time and finished loading later.
 */
public interface DrawableAvailabilityListener {
    /**
     * Called when the drawable for the given identifier has become available.
     * @param id The identifier for the {@link Drawable}.
     * @param image The {@link Drawable} that was loaded successfully.
     */
    void onDrawableAvailable(IFileIdentifier id, Drawable image);
}
