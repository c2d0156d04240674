package com.amazon.avod.xray.model;

import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.graphics.views.models.ImageViewModel;
import com.amazon.avod.imdb.IMDbImageData;
import com.amazon.avod.imdb.IMDbImageUrlUtilities;
import com.amazon.sics.FileIdentifiers;
import com.amazon.sics.IFileIdentifier;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Builds ImageViewModel instances. Every model returned is an immutable BaseImageViewModel whose
 * URL identifier may be null.
 */
public class ImageViewModelFactory {
    /**
     * Adult flag used by both createTrustedImage overloads, so images built through them are never
     * marked as adult content.
     */
    private static final boolean NO_ADULT_CONTENT = false;

    /*
     * Factory method for cases where the caller can guarantee that the underlying image url data
     * is reliable and/or the relevant parental controls handling has been performed.
     * Use with caution!
     */
    @Nonnull
    public ImageViewModel createTrustedImage(@Nullable final IMDbImageData imageData, @Nonnull final ImageSizeSpec imageSize) {
        return create(imageData, imageSize, NO_ADULT_CONTENT);
    }

    /*
     * Factory method for cases where the caller can guarantee that the underlying image url data
     * is reliable and/or the relevant parental controls handling has been performed.
     * Use with caution!
     */
    @Nonnull
    public ImageViewModel createTrustedImage(@Nullable final IFileIdentifier urlIdentifier, @Nonnull final ImageSizeSpec imageSize) {
        // The identifier is used exactly as given, without scaling or centering. A null identifier
        // passes straight into the model.
        return new BaseImageViewModel(urlIdentifier, imageSize, false);
    }

    @Nonnull
    public ImageViewModel create(@Nullable final IMDbImageData imageData, @Nonnull final ImageSizeSpec imageSize,
             final boolean isAdultContent) {
        // Only the size spec is required. imageData may be null and is handed on to the URL
        // utility as is.
        Preconditions.checkNotNull(imageSize, "ImageSizeSpec cannot be null.");

        final String resizedImageUrl = IMDbImageUrlUtilities.getScaledAndCenteredImageUrl(imageData, imageSize);
        // When no scaled URL comes back, the model gets a null identifier instead of failing. The
        // URL is wrapped with a second argument of 0L.
        final IFileIdentifier identifier = resizedImageUrl == null ? null : FileIdentifiers.valueOf(resizedImageUrl, 0L);
        return new BaseImageViewModel(identifier, imageSize, isAdultContent);
    }

    /**
     * All fields are final and set once in the constructor. The identifier and size spec are kept
     * as the references passed in.
     */
    @Immutable
    private static class BaseImageViewModel implements ImageViewModel {
        private final IFileIdentifier mUrlIdentifier;
        private final ImageSizeSpec mImageSizeSpec;
        private final boolean mIsAdultContent;

        BaseImageViewModel(@Nullable final IFileIdentifier urlIdentifier, @Nonnull final ImageSizeSpec imageSizeSpec,
                final boolean isAdultContent) {
            this.mUrlIdentifier = urlIdentifier;
            this.mImageSizeSpec = imageSizeSpec;
            this.mIsAdultContent = isAdultContent;
        }

        @Override
        public IFileIdentifier getUrlIdentifier() {
            return this.mUrlIdentifier;
        }

        @Override
        public ImageSizeSpec getImageSize() {
            return this.mImageSizeSpec;
        }

        @Override
        public boolean isAdultContent() {
            return this.mIsAdultContent;
        }
    }
}
