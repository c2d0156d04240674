package com.amazon.avod.graphics.views.models;

import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.sics.IFileIdentifier;

import javax.annotation.Nonnull;

/**
 * Interface containing the data used to visualize an image in an ImageView
 */
public interface ImageViewModel {

    /**
     * get the image size spec to display
     *
     * @return the size wanted for the image
     */
    @Nonnull
    ImageSizeSpec getImageSize();

    /**
     * get the image file identifier
     *
     * @return IFileIdentifier containing information about the image's URL
     */
    IFileIdentifier getUrlIdentifier();

    /**
     * get whether or not the image is adult content
     *
     * @return true if the image is marked as adult content
     */
    boolean isAdultContent();
}
