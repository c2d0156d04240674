package com.amazon.avod.client.views.grid;

import android.content.Context;
import android.content.res.Resources;

import com.amazon.avod.R;
import com.amazon.avod.client.activity.feature.DisplayConfigHelper;
import com.amazon.avod.client.views.images.AspectRatioCache;
import com.amazon.avod.client.views.images.ImageSizeCalculator;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.graphics.util.ImageSizeSpec;

/**
 * A container class for grid/cover art configuration variables that should not be part of
 * the main Activity or Fragment.
 */
public class GridConfiguration {
    private final int mNumColumnsPortrait;
    private final int mNumColumnsLandscape;

    /** Size spec for images in portrait mode. */
    private final ImageSizeSpec mPortraitSizeSpec;

    /** Size spec for images in landscape mode. */
    private final ImageSizeSpec mLandscapeSizeSpec;

    /** Default image to show when image has not yet been loaded. */
    private final int mPlaceholderResourceId;

    /**
     * Constructs a new instance and performs all of the one-time calculations for
     * figuring out how to fit the grid tiles on-screen.
     */
    public GridConfiguration(final Context context, final ContentType type,
            final DisplayConfigHelper displayHelper) {
        final Resources resources = context.getResources();
        final AspectRatioCache arCache = AspectRatioCache.getInstance();

        final float aspectRatio;
        final int portraitWidth;
        final int landscapeWidth;

        // Only MOVIE takes the movie dimensions and placeholder. Every other type, including null,
        // falls through to the TV values.
        if (ContentType.MOVIE.equals(type)) {
            aspectRatio = arCache.getAspectRatio(context.getResources(), R.drawable.loading_movie);
            portraitWidth = resources.getDimensionPixelSize(R.dimen.avod_grid_movie_image_portrait_width);
            landscapeWidth = resources.getDimensionPixelSize(R.dimen.avod_grid_movie_image_landscape_width);
            mPortraitSizeSpec = ImageSizeCalculator.calculateForFixedWidth(portraitWidth, aspectRatio);
            mLandscapeSizeSpec = ImageSizeCalculator.calculateForFixedWidth(landscapeWidth, aspectRatio);
            mPlaceholderResourceId = R.drawable.loading_movie;
        } else {
            aspectRatio = arCache.getAspectRatio(context.getResources(), R.drawable.loading_tv);
            portraitWidth = resources.getDimensionPixelSize(R.dimen.avod_grid_tv_image_portrait_width);
            landscapeWidth = resources.getDimensionPixelSize(R.dimen.avod_grid_tv_image_landscape_width);
            mPortraitSizeSpec = ImageSizeCalculator.calculateForFixedWidth(portraitWidth, aspectRatio);
            mLandscapeSizeSpec = ImageSizeCalculator.calculateForFixedWidth(landscapeWidth, aspectRatio);
            mPlaceholderResourceId = R.drawable.loading_tv;
        }

        final int portraitScreenWidth = displayHelper.getUsablePortraitScreenWidthPx();
        final int landscapeScreenWidth = displayHelper.getUsableLandscapeScreenWidthPx();

        // The column counts are computed once here from the usable screen widths, so they do not
        // follow later changes to the screen width.
        mNumColumnsPortrait = calculateNumColumns(portraitWidth, portraitScreenWidth);
        mNumColumnsLandscape = calculateNumColumns(landscapeWidth, landscapeScreenWidth);
    }

    /**
     * Get the image size to request when downloading new images.
     *
     * Note that this takes the *maximum* of the two size specs.
     */
    public ImageSizeSpec getDownloadSizeSpec() {
        final ImageSizeSpec landscapeSizeSpec = getLandscapeSizeSpec();
        final ImageSizeSpec portraitSizeSpec = getPortraitSizeSpec();

        // Specs are compared by pixel area, and ties go to landscape. For example, landscape
        // 300x400 = 120000 beats portrait 200x267 = 53400.
        final int landscapeNumPixels = landscapeSizeSpec.getWidth() * landscapeSizeSpec.getHeight();
        final int portraitNumPixels = portraitSizeSpec.getWidth() * portraitSizeSpec.getHeight();
        return landscapeNumPixels >= portraitNumPixels ? landscapeSizeSpec : portraitSizeSpec;
    }

    /**
     * Calculates the integer number of columns of tiles that fit in the given screen width.
     *
     * @param tileWidth
     *           The designed tile width (not counting the gutter).
     * @param screenWidth
     *           The amount of space available for placing tiles.
     * @return
     *          The number of columns of tiles that can fit on the screen.
     */
    private int calculateNumColumns(final int tileWidth, final int screenWidth) {
        // This is float division truncated toward zero, so the gutter is not counted. For example,
        // 1080 / 320 = 3.375 gives 3 columns. A tile wider than the screen gives 0 columns.
        return (int) ((float) screenWidth / (float) tileWidth);
    }

    public int getNumColumnsPortrait() {
        return mNumColumnsPortrait;
    }

    public int getNumColumnsLandscape() {
        return mNumColumnsLandscape;
    }

    ImageSizeSpec getLandscapeSizeSpec() {
        return mLandscapeSizeSpec;
    }

    ImageSizeSpec getPortraitSizeSpec() {
        return mPortraitSizeSpec;
    }

    int getPlaceholderResourceId() {
        return mPlaceholderResourceId;
    }
}
