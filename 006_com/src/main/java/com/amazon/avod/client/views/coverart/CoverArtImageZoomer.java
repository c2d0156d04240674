package com.amazon.avod.client.views.coverart;

import android.view.View;

import com.amazon.avod.client.activity.BaseClientActivity;
import com.amazon.avod.graphics.util.ImageSizeSpec;

/**
 * Zooming is optional. An implementation may do nothing, as DefaultCoverArtImageZoomer does, so
 * callers cannot rely on any visible effect.
 */
public interface CoverArtImageZoomer {

    /**
     * Initialize the zoomer
     */
    void initialize(BaseClientActivity activity, View coverArt);

    /**
     * Update the model with the image being displayed
     */
    void updateModel(String imageUrl, View coverImage, ImageSizeSpec imageSizeSpec);

    /**
     * Enable/disable zoom
     */
    void setZoomEnabled(boolean isEnabled);

    /**
     * Destroys the zoomer
     */
    void destroy();

    /**
     * Stops the zoomer
     */
    void stop();
}
