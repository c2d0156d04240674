package com.amazon.avod.graphics.supplier;

import android.graphics.drawable.Drawable;

import com.amazon.avod.graphics.DrawableAvailabilityListener;
import com.amazon.avod.graphics.views.models.ImageViewModel;
import com.amazon.sics.IFileIdentifier;

/**
 * Abstracts the access to drawables.
 * <p>
 * NOTE: These methods should be invoked from the main thread.
 */
public interface DrawableSupplier {

    /**
     * Synchronously gets the {@link Drawable} for the given file identifier. Either the drawable is
     * returned immediately, or null is returned and the specified listener may be invoked when the
     * drawable is available.
     * <p>
     * NOTE: These methods should be invoked from the main thread.
     * 
     * @param fileIdentifier
     *            the image file to retrieve
     * @param listener
     *            the listener for the drawable availability event; can be null to ignore the
     *            unavailability of the specified image
     * @return the {@link Drawable} for a given {@link IFileIdentifier}; this may be null if the
     *         image is currently unavailable
     */
    Drawable get(IFileIdentifier fileIdentifier, DrawableAvailabilityListener listener);

    /**
     * Synchronously gets the {@link Drawable} for the given {@link ImageViewModel}. Either the
     * drawable is returned immediately, or null is returned and the specified listener may be
     * invoked when the drawable is available.
     * <p>
     * NOTE: These methods should be invoked from the main thread.
     * 
     * @param viewModel
     *            the {@link ImageViewModel} that will be resolved to a {@link Drawable}
     * @param listener
     *            the listener for the drawable availability event; can be null to ignore the
     *            unavailability of the specified image
     * @return the {@link Drawable} for a given {@link ImageViewModel}; this may be null if the
     *         associated image is currently unavailable
     */
    Drawable get(ImageViewModel viewModel, DrawableAvailabilityListener listener);
}
