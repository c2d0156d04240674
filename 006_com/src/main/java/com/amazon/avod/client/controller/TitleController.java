package com.amazon.avod.client.controller;

import android.text.TextUtils;
import android.view.View;

import com.amazon.avod.client.views.TitleView;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

/**
 * Controller class for ATF (above-the-fold) title view.
 */
public class TitleController {
    /**
     * Format string for the name of the marker when updating the model. Used for performance tracing.
     */
    private static final String UPDATE_MODEL_FORMAT = "HorizontalSeasonTabScrollView:updateModel:%s";

    /**
     * This must be set through setView before updateModel, setAmazonRatings or
     * onNoStarRatingsReceived is called.
     */
    private TitleView mTitleView;
    private final boolean mIsXRaySupportedByDevice;

    /**
     * These are cached so updateModel can show the last received ratings again. Both are 0 until
     * setAmazonRatings is called.
     */
    private float mAmazonRatings;
    private int mAmazonRatingsCount;

    /**
     * False when the last received ratings were negative or no ratings were received.
     */
    private boolean mShowRatings = true;

    /**
     * Constructor.
     *
     * @param isXRaySupportedByDevice Flag to determine if the device supports/shows X-Ray badge if exists.
     */
    public TitleController(final boolean isXRaySupportedByDevice) {
        mIsXRaySupportedByDevice = isXRaySupportedByDevice;
    }

    /**
     * Set the {@link TitleView} instance associated with this controller. This method can be called directly post
     * instantiation of the controller if the the view of the controller needs to be associated/set separately.
     *
     * @param titleView Title view to set.
     */
    public void setView(final TitleView titleView) {
        mTitleView = titleView;
    }

    /**
     * Update the view to reflect the given Item values.
     *
     * @param item Selected item whose values populate the view.
     */
    public void updateModel(final Item item) {
        final String traceString = String.format(UPDATE_MODEL_FORMAT, getClass().getSimpleName());
        // The trace starts before the argument checks. If a check throws, endTrace is never
        // reached.
        final TraceKey trace = Profiler.beginTrace(Profiler.TraceLevel.INFO, traceString);

        Preconditions.checkNotNull(item, "Item cannot be null");
        // Only movies and seasons are accepted. Any other type throws IllegalArgumentException.
        Preconditions.checkArgument(ContentType.isMovie(item.getContentType()) || ContentType.isSeason(item.getContentType()));

        // This hides the title and ratings first, so that values from the previous item don't stay
        // visible.
        hideAllViews();
        updateClosedCaptionIcon(item);

        if (ContentType.isMovie(item.getContentType())) {
            setTitle(item.getTitle());
            setMpaaRating(item.getMPAARating());
        } else {
            // Seasons show the series title and never set an MPAA rating.
            setTitle(item.getSeriesTitle());
        }

        // Ratings are shown here using the values stored last, unless they were rejected or missing.
        if (mShowRatings) {
            setAndShowRatings();
        }

        // The badge needs both the device flag and the item's X-Ray data.
        setXRayBadge(item.hasXRay(), mIsXRaySupportedByDevice);

        mTitleView.setVisibility(View.VISIBLE);

        Profiler.endTrace(trace);
    }

    private void updateClosedCaptionIcon(final Item item) {
        // CC icon is enabled, if there is a list of subtitles supplied by API even if that is an empty list.
        // This implies that CC is available though there is no list of CCs.
        if (item.getSubtitles() != null) {
            mTitleView.showClosedCaptionIcon();
        } else {
            mTitleView.hideClosedCaptionIcon();
        }
    }

    /**
     * Set amazon ratings for a title.
     *
     * @param starRating star rating of the title or season(s).
     * @param numberOfRatings number of ratings for the title or season(s).
     */
    public void setAmazonRatings(final float starRating, final int numberOfRatings) {
        // The values are stored before they are checked, so negative values are kept as well.
        mAmazonRatings = starRating;
        mAmazonRatingsCount = numberOfRatings;

        // Zero is accepted. A negative value in either field hides the ratings.
        if (mAmazonRatings >= 0 && mAmazonRatingsCount >= 0) {
            mShowRatings = true;
            setAndShowRatings();
        } else {
            mShowRatings = false;
            DLog.warn("Negative star ratings received.");
            mTitleView.hideRatings();
        }
    }

    /**
     * Hides the ratings when no star ratings were received.
     */
    public void onNoStarRatingsReceived() {
        // The cached rating values are not cleared, but they are no longer shown.
        mShowRatings = false;
        mTitleView.hideRatings();
    }

    private void setAndShowRatings() {
        mTitleView.setStarRating(mAmazonRatings, mAmazonRatingsCount);
        mTitleView.showStarRating();
        mTitleView.showRatings();
    }

    private void hideAllViews() {
        mTitleView.hideTitle();
        mTitleView.hideRatings();
    }

    private void setTitle(final String title) {
        // A null or empty title hides the title view instead of showing a blank one.
        if (TextUtils.isEmpty(title)) {
            mTitleView.hideTitle();
        } else {
            mTitleView.setTitle(title);
            mTitleView.showTitle();
        }
    }

    private void setMpaaRating(final @Nullable String mpaaRating) {
        mTitleView.setMpaaRating(mpaaRating);
    }

    private void setXRayBadge(final boolean hasXray, final boolean isXraySupported) {
        if (isXraySupported && hasXray) {
            mTitleView.showXRayBadge();
        } else {
            mTitleView.hideXRayBadge();
        }
    }
}
