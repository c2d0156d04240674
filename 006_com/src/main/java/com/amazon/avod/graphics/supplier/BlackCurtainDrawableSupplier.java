package com.amazon.avod.graphics.supplier;

import android.graphics.drawable.Drawable;

import com.amazon.avod.R;
import com.amazon.avod.graphics.DrawableAvailabilityListener;
import com.amazon.avod.graphics.cache.PlaceholderImageCache;
import com.amazon.avod.graphics.views.models.ImageViewModel;
import com.amazon.avod.util.BlackCurtainTimer;
import com.amazon.sics.IFileIdentifier;
import com.google.common.base.Preconditions;

/**
 * Supplies the black curtain drawable, if unverified customers attempt to load any mature
 * content rated images.
 */
public class BlackCurtainDrawableSupplier extends ForwardingDrawableSupplier {
    private final BlackCurtainTimer mTimer;
    private final PlaceholderImageCache mImageCache;

    /**
     * Constructs a new instance of the {@link BlackCurtainDrawableSupplier} class.
     *
     * @param timer
     *            the {@link BlackCurtainTimer} used to check whether the user is a verified adult
     * @param imageCache
     *            the {@link PlaceholderImageCache} which stores the default drawables used to block
     *            any mature content
     * @param delegate
     *            the {@link DrawableSupplier} used to retrieve the correct drawable for the
     *            requested content
     */
    public BlackCurtainDrawableSupplier(final BlackCurtainTimer timer,
                                        final PlaceholderImageCache imageCache,
                                        final DrawableSupplier delegate)
    {
        super(delegate);
        mTimer = Preconditions.checkNotNull(timer);
        mImageCache = Preconditions.checkNotNull(imageCache);
    }

    @Override
    Drawable tryGet(final IFileIdentifier fileIdentifier, final DrawableAvailabilityListener listener) {
        // Any get(IFileIdentifier, ...) on a chain containing this supplier throws here instead of
        // falling through to the delegate.
        throw new UnsupportedOperationException("BlackCurtainDrawableSupplier does not support this method signature");
    }

    @Override
    Drawable tryGet(final ImageViewModel viewModel, final DrawableAvailabilityListener listener) {
        final Drawable drawable;
        // Returning null lets ForwardingDrawableSupplier pass the request to the delegate, so
        // verified adults and non-adult content get the normal image.
        if (viewModel.isAdultContent() && !mTimer.isVerifiedAdult()) {
            final int resId;
            // Portrait images use the movie curtain, while square and landscape use the TV one.
            // For example, 200x300 gives movie and 300x300 gives TV.
            if (viewModel.getImageSize().getHeight() > viewModel.getImageSize().getWidth()) {
                resId = R.drawable.blackcurtain_movie;
            } else {
                resId = R.drawable.blackcurtain_tv;
            }
            drawable = mImageCache.getPlaceholderDrawable(resId, viewModel.getImageSize());
        } else {
            drawable = null;
        }
        return drawable;
    }
}
