package com.amazon.avod.client.views.models;

import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.graphics.url.ImageUrlUtils;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.graphics.views.models.ImageViewModel;
import com.amazon.sics.FileIdentifiers;
import com.amazon.sics.IFileIdentifier;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A view model for binding an image fetched from SICS to a given image view.
 */
public class CoverArtViewModel implements ImageViewModel {
    
    private IFileIdentifier mImageUrlIdentifier;
    private String mSizedImageUrl;
    /**
     * Until setSize is called, the size is NO_SPECIFICATION and both the URL and the identifier
     * are null.
     */
    private ImageSizeSpec mImageSize = ImageSizeSpec.NO_SPECIFICATION;
    private final CoverArtTitleModel mTitleModel;
    
    /**
     * Instantiate the model using a title model for which the image is to be fetched.
     */
    public CoverArtViewModel(@Nonnull final CoverArtTitleModel titleModel) {
        mTitleModel = Preconditions.checkNotNull(titleModel, "CoverArtTitleModel"); 
    }
    
    /**
     * @return get the title for which the image will be fetched.
     */
    @Nonnull
    public CoverArtTitleModel getTitleModel() {
        return mTitleModel;
    }
    
    /**
     * Set the fixed-size specification for the image to be retrieved. If your image is
     * based on a cover art url, you will have to call this method prior to {@link #getFixedSizeImageUrl()}.
     */
    public void setSize(@Nonnull final ImageSizeSpec size, final float resolutionFactor) {
        mImageSize = Preconditions.checkNotNull(size);
        // The size is stored even when no URL can be built. In that case the sized URL becomes
        // null.
        mSizedImageUrl = ImageUrlUtils.getFixedSizeImageUrl(
                mTitleModel.getRawImageUrl(), 
                size.getWidth(), 
                size.getHeight(), 
                resolutionFactor);
        
        // A null URL leaves the identifier from any earlier call unchanged.
        if (mSizedImageUrl != null) {
            mImageUrlIdentifier = FileIdentifiers.valueOf(mSizedImageUrl, 0L);
        }
    }
    
    /**
     * @return the image specification set by {@link #setSize(ImageSizeSpec, float)}. 
     */
    @Override
    public ImageSizeSpec getImageSize() {
        return mImageSize;
    }
    
    /**
     * @return the calculated url for the image, valid according to {@link #getImageSize()}.
     */
    @Nullable
    public String getFixedSizeImageUrl() {
        return mSizedImageUrl;
    }    
    
    /**
     * @return the unique identifier for the imaage, to be used for fetching from SICS.
     */
    @Nullable
    @Override
    public IFileIdentifier getUrlIdentifier() {
        return mImageUrlIdentifier;
    }

    /**
     * Delegates to {@link CoverArtTitleModel#isAdultContent()}.
     */
    @Override
    public boolean isAdultContent() {
        return mTitleModel.isAdultContent();
    }
    
    /**
     * Final, so subclasses share this equality. Two models with the same title model are equal
     * whatever their size, URL or extra state.
     */
    @Override
    public final boolean equals(final Object reference) {
        // If the object is compared with itself then return true   
        if (reference == this) {
            return true;
        }

        // Check if reference is an instance of CoverArtViewModel or not
        if (!(reference instanceof CoverArtViewModel)) {
            return false;
        }

        final CoverArtViewModel candidate = (CoverArtViewModel) reference;
        // We consider two cover art view models are identical if their associated title models are identical. 
        return Objects.equal(candidate.getTitleModel(), getTitleModel());
    }
    
    /**
     * Built from the title model only, matching equals.
     */
    @Override
    public final int hashCode() {
        return Objects.hashCode(getTitleModel());
    }
    
    @Override
    public String toString() {
        return String.format("CoverArtViewModel[titleModel=%s, urlId=%s]", mTitleModel, mImageUrlIdentifier);
    }
}
