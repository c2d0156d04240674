package com.amazon.avod.graphics;

import com.amazon.avod.graphics.util.SicsUtils;
import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsImage;
import com.amazon.sics.ISicsObserver;
import com.amazon.sics.SicsError;
import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Notifies registered listeners once their Sics image becomes available in memory.
 */
public class SicsImageChangeNotifier implements ISicsObserver {

    /**
     * Map from identifier to the listener waiting for that image.
     */
    private final Map<IFileIdentifier, DrawableAvailabilityListener> mListeners = Maps.newHashMap();

    /**
     * Stores a drawable availability listener for this identifier.
     *
     * @param id The identifier of the image to wait for
     * @param listener The listener to notify once the image is available
     */
    public void registerListener(final IFileIdentifier id, final DrawableAvailabilityListener listener) {
        // One listener per id: registering again for the same id replaces the earlier listener,
        // which is then never called.
        mListeners.put(id, listener);
    }

    @Override
    public void onSicsReady() {
        // Do nothing
    }

    @Override
    public void onSicsError(final ISicsImage image, final SicsError error) {
        // Do nothing

    }

    /**
     * When an image has become available, notify the listener registered for it, once.
     * @param image the {@link ISicsImage} whose availability has changed.
     */
    @Override
    public void onSicsImageChanged(final ISicsImage image) {
        // Fires only on the change from unavailable to available and only with a drawable, so
        // repeated change events for an available image do nothing.
        if (SicsUtils.isAvailable(image) && !SicsUtils.wasAvailable(image) && image.getDrawable() != null) {
            // Removing the entry makes notification one-shot; another arrival needs a new
            // registration.
            final DrawableAvailabilityListener listener = mListeners.remove(image.getFileIdentifier());

            if (listener != null) {
                listener.onDrawableAvailable(image.getFileIdentifier(), image.getDrawable());
            }
        }
    }

}
