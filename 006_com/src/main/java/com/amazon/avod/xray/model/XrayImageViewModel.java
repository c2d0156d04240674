package com.amazon.avod.xray.model;

import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.graphics.views.models.ImageViewModel;
import com.amazon.sics.IFileIdentifier;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Pairs the primary image with an optional related image that shares one desired size. Subclasses
 * supply the placeholder drawable.
 */
public abstract class XrayImageViewModel {

    /**
     * A named null meaning "no related image", passed by the one-argument constructor.
     */
    private static final ImageViewModel NO_RELATED_IMAGE = null;

    private final ImageViewModel mImageViewModel;
    private final ImageSizeSpec mDesiredSize;    // Desired size taken from the primary ImageViewModel.
    @Nullable
    private final ImageViewModel mRelatedImageViewModel;

    /**
     * Creates a new "xray image view model" with no associated related image (like a character image).
     * @param imageViewModel - The image view model for the image associated with the entity identified by this model instance.
     */
    public XrayImageViewModel(@Nonnull final ImageViewModel imageViewModel) {
        this(Preconditions.checkNotNull(imageViewModel, "The ImageViewModel cannot be null."), NO_RELATED_IMAGE);
    }

    /**
     * Creates a new "xray image view model" with an associated related image (like an actor image for a character image view model).
     * @param imageViewModel - The image view model for the image associated with the entity identified by this model instance.
     * @param relatedImageViewModel - Optional/Nullable related image view model.  Used to associate an image like an actor image with its corresponding character.
     */
    public XrayImageViewModel(@Nonnull final ImageViewModel imageViewModel,
                              @Nullable final ImageViewModel relatedImageViewModel) {
        mImageViewModel = Preconditions.checkNotNull(imageViewModel, "The ImageViewMode for the primary image cannot be null.");
        // The desired size always comes from the primary image. The related image, if any, is
        // checked against it.
        mDesiredSize = mImageViewModel.getImageSize();

        // A related image must have the same size spec as the primary, or IllegalArgumentException
        // is thrown. This lets one desired size serve both images.
        if (relatedImageViewModel != null) {
            Preconditions.checkArgument(
                    mDesiredSize.equals(relatedImageViewModel.getImageSize()),
                    "Primary and related image must be the same size."
            );
        }
        mRelatedImageViewModel = relatedImageViewModel;
    }
    
    @Nullable
    public IFileIdentifier getUrlIdentifier() {
        return mImageViewModel.getUrlIdentifier();
    }
    
    @Nullable
    public IFileIdentifier getRelatedUrlIdentifier() {
        return mRelatedImageViewModel == null ? null : mRelatedImageViewModel.getUrlIdentifier(); 
    }

    public ImageSizeSpec getDesiredSize() {
        return mDesiredSize;
    }

    /**
     * @return The resource id to the drawable to be used as a placeholder for the image.
     */
    public abstract int getPlaceholderResourceId();

    @Override
    public String toString() {
        // Only the primary image URL is shown here. The related image is left out.
        return String.format("XrayImageViewModel[sized image url=%s]",
                mImageViewModel.getUrlIdentifier());
    }
}
