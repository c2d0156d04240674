/*
 * Computes the pixel size of Detail Page cover art for a content type, which
 * DetailPageContentFetcher uses to size prefetched images. Width comes from a dimension resource,
 * and height comes from that width and the aspect ratio of the matching loading placeholder
 * drawable, so the image keeps the placeholder's shape.
 */
package com.amazon.avod.detailpage;

import android.content.Context;

import com.amazon.avod.R;
import com.amazon.avod.client.views.images.AspectRatioCache;
import com.amazon.avod.client.views.images.ImageSizeCalculator;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * This class contains the image configurations for the Detail Page (the sizing in particular).
 */
public class DetailPageImageConfiguration {
    private final Context mContext;
    private final AspectRatioCache mAspectRatioCache;

    public DetailPageImageConfiguration(@Nonnull final Context context) {
        mContext = Preconditions.checkNotNull(context);
        mAspectRatioCache = AspectRatioCache.getInstance();
    }

    @Nonnull
    public ImageSizeSpec getImageSizeSpec(@Nonnull final ContentType type) {
        Preconditions.checkNotNull(type);
        // Only MOVIE selects the movie resources; every other content type falls back to the TV
        // placeholder and the season width.
        final boolean isMovie = type == ContentType.MOVIE;
        final int resId = isMovie ? R.drawable.loading_movie : R.drawable.loading_tv;
        final float aspectRatio = mAspectRatioCache.getAspectRatio(mContext.getResources(), resId);
        final int dimenResId = isMovie ? R.dimen.avod_detail_page_coverart_movie_width : R.dimen.avod_detail_page_coverart_season_width;
        final int width = mContext.getResources().getDimensionPixelSize(dimenResId);
        final int height = ImageSizeCalculator.calculateForFixedWidth(width, aspectRatio).getHeight();

        return new ImageSizeSpec(width, height);
    }
}
