package com.amazon.avod.client.views.coverart;

import android.view.View;

import com.amazon.avod.client.activity.BaseClientActivity;
import com.amazon.avod.graphics.util.ImageSizeSpec;

/**
 * Every method does nothing, so callers can run initialize, update, stop and destroy in any order
 * and with any arguments without effect.
 */
public class DefaultCoverArtImageZoomer implements CoverArtImageZoomer {

    @Override
    public void initialize(final BaseClientActivity activity, final View coverArt) {
        // Default implementation is just a no-op
    }

    @Override
    public void updateModel(final String imageUrl, final View coverImage,
            final ImageSizeSpec imageSizeSpec) {
        // Default implementation is just a no-op
    }

    @Override
    public void setZoomEnabled(boolean isEnabled) {
        // Default implementation is just a no-op
    }
    
    @Override
    public void destroy() {
        // Default implementation is just a no-op
    }

    @Override
    public void stop() {
        // Default implementation is just a no-op
    }
}
