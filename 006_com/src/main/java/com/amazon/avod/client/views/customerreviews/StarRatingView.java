/*
 * Shows a title's average star rating next to its review count as one accessible unit.
 * prepareRatingsView stores both values, hides both children when the rating is 0, and otherwise
 * fills them and gives the whole view one spoken description.
 */
package com.amazon.avod.client.views.customerreviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.util.ProfiledLayoutInflater;

import java.text.DecimalFormat;

/**
 * This view consists of 2 sub-views
 *  1. 5 star graphic
 *  2. Number count
 *
 */
public class StarRatingView extends LinearLayout {
    private final RatingBar mStarRatingView;
    private final TextView mStarRatingCountTextView;
    /**
     * Rating in tenths of a star as passed to prepareRatingsView; -1 until the first call.
     */
    private int mStarRating = -1;
    private int mReviewCount = -1;
    /**
     * Integer with locale grouping separators, e.g. 12345 becomes "12,345".
     */
    private static final String  RATING_FORMAT= "%,d";

    private static final DecimalFormat ONE_DIGIT_FORMAT_FOR_NUMBER_OF_STARS = new DecimalFormat("#,##0.0");

    public StarRatingView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final ProfiledLayoutInflater inflater = ProfiledLayoutInflater.from(context);
        inflater.inflate(R.layout.star_rating, this, true);
        mStarRatingView = (RatingBar) findViewById(R.id.StarRatingsView);
        mStarRatingCountTextView = (TextView) findViewById(R.id.StarRatingsCount);
    }

    /*
     * Prepares the view for rendering the number of star ratings the title has.
     * If the star rating is 0, both sub-views are hidden.
     */
    public void prepareRatingsView(final int starRating, final int reviewCount) {

        mStarRating   = starRating;
        mReviewCount  = reviewCount;

        // Only exactly 0 hides; any other value, negative included, is drawn.
        if (mStarRating == 0) {
            mStarRatingView.setVisibility(View.GONE);
            mStarRatingCountTextView.setVisibility(View.GONE);
        } else {
            // Tenths to stars: 45 becomes 4.5.
            final float amazonStarRatings = mStarRating / 10.0f;
            mStarRatingView.setRating(amazonStarRatings);
            mStarRatingCountTextView.setText(String.format(RATING_FORMAT, mReviewCount));
            AccessibilityUtils.setDescriptionToNotRead(mStarRatingView);
            AccessibilityUtils.setDescriptionToNotRead(mStarRatingCountTextView);

            // 4.5 is formatted as "4.5" for the description, while both children are marked not to
            // be read so the rating is spoken once.
            final String averageRating = ONE_DIGIT_FORMAT_FOR_NUMBER_OF_STARS.format(amazonStarRatings);
            AccessibilityUtils.setDescription(this,
                    R.string.description_x_out_of_5_stars_from_y_customer_reviews,
                    averageRating, mReviewCount);

            mStarRatingView.setVisibility(View.VISIBLE);
            mStarRatingCountTextView.setVisibility(View.VISIBLE);
        }
    }
}
