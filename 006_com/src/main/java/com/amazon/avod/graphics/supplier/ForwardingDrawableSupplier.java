package com.amazon.avod.graphics.supplier;

import android.graphics.drawable.Drawable;

import com.amazon.avod.graphics.DrawableAvailabilityListener;
import com.amazon.avod.graphics.views.models.ImageViewModel;
import com.amazon.sics.IFileIdentifier;
import com.google.common.base.Preconditions;

/**
 * Provides convenience methods for an extensible and composite {@link DrawableSupplier}
 * implementation.
 */
public abstract class ForwardingDrawableSupplier implements DrawableSupplier {
    /**
     * Never null. A chain ends at a supplier that does not forward, such as NullDrawableSupplier.
     */
    private final DrawableSupplier mDelegate;

    /**
     * Constructs a new instance of the {@link ForwardingDrawableSupplier} class.
     *
     * @param delegate
     *            the {@link DrawableSupplier} used if {@link #tryGet} returns null
     */
    ForwardingDrawableSupplier(final DrawableSupplier delegate) {
        mDelegate = Preconditions.checkNotNull(delegate);
    }

    @Override
    public Drawable get(final IFileIdentifier fileIdentifier, final DrawableAvailabilityListener listener) {
        // A null from tryGet, not an exception, passes the request on. The same listener is handed
        // to the delegate, so more than one layer may register it.
        Drawable drawable = tryGet(fileIdentifier, listener);
        if (drawable == null) {
            drawable = mDelegate.get(fileIdentifier, listener);
        }
        return drawable;
    }

    @Override
    public Drawable get(final ImageViewModel viewModel, final DrawableAvailabilityListener listener) {
        Drawable drawable = tryGet(viewModel, listener);
        if (drawable == null) {
            drawable = mDelegate.get(viewModel, listener);
        }
        return drawable;
    }

    /**
     * Performs any custom processing at this intermediate step in the hierarchy.
     */
    abstract Drawable tryGet(final IFileIdentifier fileIdentifier, DrawableAvailabilityListener listener);

    /**
     * Performs any custom processing at this intermediate step in the hierarchy.
     */
    abstract Drawable tryGet(final ImageViewModel viewModel, DrawableAvailabilityListener listener);
}
