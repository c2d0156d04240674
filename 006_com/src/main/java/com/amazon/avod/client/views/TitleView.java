/*
 * Detail-page header that inflates a layout into itself and binds its title, caption icon, X-Ray
 * badge, star-rating bar with count, MPAA bubble and rating containers. The layout comes from the
 * first TitleView styleable attribute, falling back to the tablet layout. Setters fill in content
 * and paired show and hide methods toggle visibility. Only the MPAA bubble is checked for null, so
 * it is the one child a layout may leave out.
 */
package com.amazon.avod.client.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.util.ProfiledLayoutInflater;

import java.text.DecimalFormat;

import javax.annotation.Nullable;

/**
 * TitleView is used on a Detail Page to show the title,
 * title rating (e.g. PG-13), title rating in stars and that the title is X-Ray enabled.
 */
public class TitleView extends LinearLayout {
    /**
     * Property name handed to ObjectAnimator, which resolves it to RatingBar's setRating setter.
     */
    private static final String RATING_BAR_RATINGS_ATTR = "rating";
    /**
     * Groups thousands using the default locale, so 12345 becomes "12,345".
     */
    private static final String RATING_FORMAT = "%,d";
    /**
     * Always shows exactly one decimal digit with grouping: 4 becomes "4.0" and 1234.5 becomes
     * "1,234.5".
     */
    private static final DecimalFormat ONE_DIGIT_FORMAT = new DecimalFormat("#,##0.0");
    
    private final TextView mTitleTextView;
    private final TextView mCCIcon;
    private final LinearLayout mStarRatingViewLayout;
    private final LinearLayout mIMDbRatingViewLayout;
    private final TextView mXRayBadgeView;
    private final RatingBar mStarRatingView;
    private final TextView mStarRatingCountTextView;
    private final ATVTextBubbleView mMpaaRatingView;
    private final int mStarRatingAnimationDuration;
    
    public TitleView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        
        this.setOrientation(LinearLayout.VERTICAL);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
        // Index 0 of the TitleView styleable names the layout to inflate; without it, the tablet
        // layout is used.
        final int layoutID = a.getResourceId(0, R.layout.title_view_layout_tablet);
        a.recycle();
        
        // Attaching to this view adds the layout's children directly, which the findViewById calls
        // below depend on.
        ProfiledLayoutInflater.from(context).inflate(layoutID, this, true);
        
        mTitleTextView = (TextView)findViewById(R.id.TitleText);
        mCCIcon = (TextView)findViewById(R.id.ClosedCaptionIcon);
        mStarRatingViewLayout = (LinearLayout)findViewById(R.id.CustomerReviewRatingViewLayout);
        mIMDbRatingViewLayout = (LinearLayout)findViewById(R.id.IMDbRatingViewLayout);
        mXRayBadgeView = (TextView)findViewById(R.id.IncludesXRayLogo);
        mStarRatingView = (RatingBar)findViewById(R.id.StarRatingsView);
        mStarRatingCountTextView = (TextView)findViewById(R.id.StarRatingsCount);
        mMpaaRatingView = (ATVTextBubbleView)findViewById(R.id.DetailPageMpaaRatingView);
        mStarRatingAnimationDuration = this.getResources().getInteger(R.integer.atf_star_rating_animation_duration);
        
        // Black drop shadow with radius 3 and offset (1, 1); the count text uses radius 2.
        mTitleTextView.setShadowLayer(3, 1, 1, Color.BLACK);
        mStarRatingCountTextView.setShadowLayer(2, 1, 1, Color.BLACK);
    }
    
    public void setTitle(final String title) {
        mTitleTextView.setText(title);
        mTitleTextView.setClickable(true);
    }
    
    public void showTitle() {
        mTitleTextView.setVisibility(View.VISIBLE);
    }
    
    public void hideTitle() {
        mTitleTextView.setVisibility(View.GONE);
    }
    
    public void setStarRating(final float rating, final int numRatings) {
        // Animates from the bar's current rating to the new value over the configured duration, so
        // repeated calls start from wherever the previous animation left the bar.
        ObjectAnimator.ofFloat(mStarRatingView, RATING_BAR_RATINGS_ATTR, rating)
                .setDuration(this.mStarRatingAnimationDuration)
                .start();
        
        mStarRatingCountTextView.setText(String.format(RATING_FORMAT, numRatings));
        
        AccessibilityUtils.setDescriptionToNotRead(mStarRatingCountTextView);
        
        String formattedRating = ONE_DIGIT_FORMAT.format(rating);
        // Sets a spoken description on the enclosing layout while the count text itself is marked
        // not to be read; for example, 4.5 with 1200 ratings passes "4.5" and 1200 into the
        // template.
        AccessibilityUtils.setDescription(
                mStarRatingViewLayout,
                R.string.description_x_out_of_5_stars_from_y_customer_reviews,
                formattedRating,
                numRatings);
    }
    
    public void showStarRating() {
        mStarRatingView.setVisibility(View.VISIBLE);
        mStarRatingCountTextView.setVisibility(View.VISIBLE);
    }
    
    public void hideStarRating() {
        mStarRatingView.setVisibility(View.GONE);
        mStarRatingCountTextView.setVisibility(View.GONE);
    }
    
    /**
     * A null rating is passed through to the bubble; the null check guards layouts that have no
     * MPAA view.
     */
    public void setMpaaRating(@Nullable final String mpaaRating) {
        if (mMpaaRatingView != null) {
            mMpaaRatingView.setBubbleText(mpaaRating, R.string.description_rated);
        }
    }
    
    public void showMpaaRating() {
        if (mMpaaRatingView != null) {
            mMpaaRatingView.setVisibility(View.VISIBLE);
        }
    }
    
    public void hideMpaaRating() {
        if (mMpaaRatingView != null) {
            mMpaaRatingView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Toggles the whole customer and IMDb rating layouts, whereas showStarRating and
     * hideStarRating only toggle the bar and its count.
     */
    public void showRatings() {
        mStarRatingViewLayout.setVisibility(View.VISIBLE);
        mIMDbRatingViewLayout.setVisibility(View.VISIBLE);
    }
    
    public void hideRatings() {
        mStarRatingViewLayout.setVisibility(View.GONE);
        mIMDbRatingViewLayout.setVisibility(View.GONE);
    }
    
    public void showXRayBadge() {
        mXRayBadgeView.setVisibility(View.VISIBLE);
    }
    
    public void hideXRayBadge() {
        mXRayBadgeView.setVisibility(View.GONE);
    }
    
    public void showClosedCaptionIcon() {
        mCCIcon.setVisibility(View.VISIBLE);
    }
    
    public void hideClosedCaptionIcon() {
        mCCIcon.setVisibility(View.GONE);
    }

}
