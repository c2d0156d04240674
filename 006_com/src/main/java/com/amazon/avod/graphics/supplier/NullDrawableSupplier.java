package com.amazon.avod.graphics.supplier;

import android.graphics.drawable.Drawable;

import com.amazon.avod.graphics.DrawableAvailabilityListener;
import com.amazon.avod.graphics.views.models.ImageViewModel;
import com.amazon.sics.IFileIdentifier;

/**
 * The base {@link DrawableSupplier} implementation of every delegate hierarchy. This implementation
 * will always return null when any of its methods are invoked, as it does not access any caches.
 */
public class NullDrawableSupplier implements DrawableSupplier {
    @Override
    public Drawable get(final IFileIdentifier fileIdentifier, final DrawableAvailabilityListener listener) {
        // Ends a chain. It returns null and never keeps the listener, so a request that reaches
        // here gets no later callback from this supplier.
        return null;
    }

    @Override
    public Drawable get(final ImageViewModel viewModel, final DrawableAvailabilityListener listener) {
        return null;
    }
}
