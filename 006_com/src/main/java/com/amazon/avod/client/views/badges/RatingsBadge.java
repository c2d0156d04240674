/*
 * Shows a star rating with a review count and, when present, a second rating line, anchored to the
 * bottom left of a cover view. initializeView inflates the layout, looks up the child views once
 * and shifts the badge by resource offsets; applyBadgeOptions fills those views from
 * RatingsBadgeOptions. Each apply registers screen-state and removal listeners on the new options
 * that forward to onScreenState and onRemoved, and clears them from the previous options.
 */
package com.amazon.avod.client.views.badges;

import amazon.widget.AbstractBadge;
import amazon.widget.BadgeableCoverView;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.util.ProfiledLayoutInflater;

public class RatingsBadge extends AbstractBadge<RatingsBadgeOptions, View> {
    private RatingsBadgeOptions mBadgeOptions;
    private RatingBar mAmazonRatingBar;
    private TextView mAmazonReviewCountText;
    private ViewGroup mImdbRatingContainer;
    private TextView mImdbRatingText;


    /**
     * With half-star steps the bar rounds a rating to the nearest half, so 3.7 is shown as 3.5
     * stars.
     */
    private static final float STAR_RATING_STEP_SIZE = 0.5f;


    @Override
    public Class<RatingsBadgeOptions> getBadgeOptionsClass() {
        return RatingsBadgeOptions.class;
    }

    @Override
    public void initializeView(final BadgeableCoverView coverView) {
        final Context context = coverView.getContext();
        this.mView = ProfiledLayoutInflater.from(context).inflate(R.layout.ratings_badge, null);

        //Prevents the entire badge from capturing/blocking the touch event
        this.mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // Returning false leaves the event unconsumed, so it is passed on to other
                // handlers.
                return false;
            }
        });

        this.mAmazonRatingBar = (RatingBar) this.mView.findViewById(R.id.StarRatingsView);
        this.mAmazonReviewCountText = (TextView) this.mView.findViewById(R.id.StarRatingCount);
        this.mImdbRatingContainer = (ViewGroup) this.mView.findViewById(R.id.ImdbRatingContainer);
        this.mImdbRatingText = (TextView) this.mImdbRatingContainer.findViewById(R.id.ImdbRating);
        this.mAmazonRatingBar.setStepSize(STAR_RATING_STEP_SIZE);
        coverView.addAnchoredView(this.mView, BadgeableCoverView.AnchorRegion.BOTTOM_LEFT);

        final float adjustX = context.getResources().getDimension(R.dimen.avod_ratings_badge_x_adjustment);
        final float adjustY = context.getResources().getDimension(R.dimen.avod_ratings_badge_y_adjustment);
        // Moves the badge by the two adjustment dimensions from its current X and Y; setX and setY
        // work through the view's translation.
        this.mView.setX(this.mView.getX() + adjustX);
        this.mView.setY(this.mView.getY() + adjustY);
    }

    /**
     * Protected and empty, so only an override reacts to the screen-state events forwarded from
     * the options.
     */
    protected void onScreenState(final WidgetScreenStateListener.ScreenState screenState) {
        // No-op
    }

    protected void onRemoved() {
        // No-op
    }

    @Override
    public void applyBadgeOptions(final RatingsBadgeOptions badgeOptions) {
        // Clears the listeners on the previous options so their events no longer reach this badge;
        // if the same options are applied again, they are cleared and then registered again below.
        if (this.mBadgeOptions != null) {
            this.mBadgeOptions.setOnOffScreenStateListener(null);
            this.mBadgeOptions.setOnRemoveListener(null);
        }
        badgeOptions.setOnOffScreenStateListener(new WidgetScreenStateListener() {
            @Override
            public void onScreenState(final ScreenState screenState) {
                RatingsBadge.this.onScreenState(screenState);
            }
        });
        badgeOptions.setOnRemoveListener(new OnRemoveListener() {
            @Override
            public void onRemove() {
                RatingsBadge.this.onRemoved();
            }
        });

        this.mBadgeOptions = badgeOptions;

        this.mAmazonRatingBar.setRating((float) this.mBadgeOptions.getAmazonRating());
        // Formats with the default locale's grouping, so 12345 shows as 12,345 in an English
        // locale.
        this.mAmazonReviewCountText.setText(String.format("%,d", this.mBadgeOptions.getAmazonReviewCount()));

        // A rating of exactly -1.0 hides the container; its text is still set with 0.0, which
        // replaces any rating text left from earlier options.
        if (this.mBadgeOptions.getImdbRating() == -1.0) {
            setImdbRatingText(0.0);
            this.mImdbRatingContainer.setVisibility(View.GONE);
        } else {
            setImdbRatingText(this.mBadgeOptions.getImdbRating());
            this.mImdbRatingContainer.setVisibility(View.VISIBLE);
        }

        CharSequence contentDescription = badgeOptions.getContentDescription();
        if (contentDescription == null) {
            // Uses an empty description rather than null when the options have none.
            contentDescription = "";
        }

        this.setContentDescription(contentDescription);
        super.applyBadgeOptions(badgeOptions);
    }

    private void setImdbRatingText(final double imdbRating) {
        final String ratingText = this.mView.getContext().getString(R.string.imdb_user_rating_text_atf, imdbRating);
        final StyleSpan boldRatings = new StyleSpan(Typeface.BOLD);
        // The span end is fixed at 3, so the formatted string must be at least three characters
        // long or setSpan throws.
        final SpannableStringBuilder ratingTextSpan = new SpannableStringBuilder(ratingText);
        //Makes the first three characters of the rating text bold
        ratingTextSpan.setSpan(boldRatings, 0, 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        this.mImdbRatingText.setText(ratingTextSpan);
    }

    @Override
    public RatingsBadgeOptions getBadgeOptions() {
        return this.mBadgeOptions;
    }

    @Override
    public boolean isDrawnOutsideBounds() {
        return false;
    }
}
