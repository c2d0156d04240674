package com.amazon.avod.client.util.imdb;

import android.content.Context;

import com.amazon.avod.R;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * Sizes the photos so that a row of them fills the width of the screen: the photos share the
 * width left after the spacing before, between and after them. Photos are portraits, 2 wide by 3
 * high.
 */
public class ScreenBoundPhotoDimensionCalculator implements PhotoDimensionCalculator {

    private static final int PHOTO_ASPECT_WIDTH = 2;
    private static final int PHOTO_ASPECT_HEIGHT = 3;

    private final Context mContext;

    @Inject
    public ScreenBoundPhotoDimensionCalculator(@Nonnull final Context context) {
        mContext = Preconditions.checkNotNull(context, "context");
    }

    @Override
    public PhotoDimensionsAndSpacing calculatePhotoDimensions(final int columns) {
        Preconditions.checkArgument(columns > 0, "columns must be positive");
        // Read on each call, so the current orientation's width is used.
        final int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        final int spacing = mContext.getResources().getDimensionPixelSize(R.dimen.avod_spacing_small);
        final int width = Math.max(0, (screenWidth - (spacing * (columns + 1))) / columns);
        final int height = (width * PHOTO_ASPECT_HEIGHT) / PHOTO_ASPECT_WIDTH;
        return new PhotoDimensionsAndSpacing(width, height, spacing);
    }
}
