package com.amazon.avod.client.views.grid;

import android.content.Context;
import android.content.res.Configuration;

import com.amazon.avod.client.activity.feature.DisplayConfigHelper;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.google.common.base.Preconditions;

/**
 * A separate class to do all of the configuration & calculations that need to happen, to keep
 * the activity / fragment cleaner and break out the configuration-specific stuff.
 */
public class GridConfigurationFactory {
    private final GridConfiguration mMovieConfig;
    private final GridConfiguration mTvConfig;

    private int mCurrentOrientation;
    private GridConfiguration mCurrentConfig;

    /**
     * Creates and stores all the GridConfigurations we want to use.
     * @param context
     *      A context, used to retrieve grid sizes.
     * @param displayHelper
     *      A DisplayConfigHelper to provide the usable landscape/portrait screen widths.
     */
    public GridConfigurationFactory(final Context context, final DisplayConfigHelper displayHelper) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(displayHelper);

        // Both configurations are built once, up front. resetConfig only switches between them and
        // never recalculates.
        mMovieConfig = new GridConfiguration(context, ContentType.MOVIE, displayHelper);
        // SEASON stands for every non-movie type, because GridConfiguration treats anything other
        // than MOVIE as TV.
        mTvConfig = new GridConfiguration(context, ContentType.SEASON, displayHelper);
    }

    /**
     * Returns the specified grid config.
     */
    public GridConfiguration getConfiguration(final ContentType type) {
        // Any type other than MOVIE, including null, gets the TV configuration.
        return ContentType.MOVIE == type ? mMovieConfig : mTvConfig;
    }

    /** @return The number of columns in the current orientation. */
    public int getNumColumns() {
        // resetConfig must run before this and the other current-config getters, since
        // mCurrentConfig stays null until then. The orientation starts at 0, which is read as
        // portrait.
        if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            return mCurrentConfig.getNumColumnsLandscape();
        }
        return mCurrentConfig.getNumColumnsPortrait();
    }

    /** @return The desired download size spec, which may be different than the display size specs. */
    public ImageSizeSpec getDownloadSizeSpec() {
        return mCurrentConfig.getDownloadSizeSpec();
    }

    /** @return The resource id of the correct placeholder image for the current grid configuration. */
    public int getPlaceholderResourceId() {
        return mCurrentConfig.getPlaceholderResourceId();
    }

    /** @return The desired size spec for the ImageView in the current orientation. */
    public ImageSizeSpec getViewSizeSpec() {
        // Every orientation other than landscape, including undefined, uses the portrait spec.
        if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            return mCurrentConfig.getLandscapeSizeSpec();
        }
        return mCurrentConfig.getPortraitSizeSpec();
    }

    /** Resets the grid config and current orientation, used when the device is rotated. */
    public void resetConfig(final int orientation, final ContentType type) {
        mCurrentConfig = ContentType.MOVIE.equals(type) ? mMovieConfig : mTvConfig;
        mCurrentOrientation = orientation;
    }
}
