/*
 * Holds a fixed image identifier and size for an image view to load. Both are checked for null
 * when built and never change afterward.
 */
package com.amazon.avod.client.views.models;

import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.graphics.views.models.ImageViewModel;
import com.amazon.sics.IFileIdentifier;
import com.google.common.base.Preconditions;

/**
 * A view model for binding an image fetched from SICS to a given image view.
 */
public class HeroImageViewModel implements ImageViewModel {
    
    private final IFileIdentifier mFileIdentifier;
    private final ImageSizeSpec mImageSize;
    
    public HeroImageViewModel(final IFileIdentifier id, final ImageSizeSpec size) {
        mFileIdentifier = Preconditions.checkNotNull(id);
        mImageSize = Preconditions.checkNotNull(size);
    }

    @Override
    public IFileIdentifier getUrlIdentifier() {
        return mFileIdentifier;
    }

    @Override
    public boolean isAdultContent() {
        // Always false, so these images never get adult-content handling.
        return false;
    }

    @Override
    public ImageSizeSpec getImageSize() {
        return mImageSize;
    }
}
