/*
 * Shows one customer review as a vertical block of vote count, star bar, title, author, date and
 * collapsible text. The constructor inflates the customer_review layout into this view, caches
 * each child view and passes taps on the vote-count line on to the review text. setCustomerReview
 * then fills every child from one CustomerReview and ends with setupAccessibility, so spoken
 * descriptions are rebuilt from the values just set. The expand and collapse ref markers given at
 * construction stay with this view's text for its whole life.
 */
package com.amazon.avod.client.views.customerreviews;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.client.views.CollapsibleTextView;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.core.CustomerReview;
import com.amazon.avod.util.ProfiledLayoutInflater;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * CustomerReviewView displays all the review data for a single customer review.
 * +------------------------------------------------------+
 * | (mReviewVoteCountView)                               |
 * | (mStarRatingView)                                    |
 * | (mReviewInfoView)                                    |
 * | (mReviewAuthorName) (mReviewDateAuthored)            |
 * | (mReviewTextView)                                    |
 * +------------------------------------------------------+
 */
public class CustomerReviewView extends LinearLayout {
    private final TextView mReviewVoteCountView;
    private final RatingBar mStarRatingView;
    private final TextView mReviewInfoView;
    private final TextView  mReviewAuthorNameView;
    private final TextView mReviewAuthorDateView;
    private final CollapsibleTextView mReviewTextView;
    /**
     * Built once per view from the pattern in a string resource and reused by every
     * setCustomerReview call.
     */
    private final DateFormat mDateFormatter;

    public CustomerReviewView(final Context context, final String expandRefMarker, final String collapseRefMarker) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);

        mDateFormatter = new SimpleDateFormat(getResources().getString(R.string.customer_review_date_format));

        // Inflation has to come before the findViewById calls below, because the children only
        // exist once the layout has been added to this view.
        ProfiledLayoutInflater.from(context).inflate(R.layout.customer_review, this);

        mReviewVoteCountView = (TextView) findViewById(R.id.ReviewVoteCount);
        mStarRatingView = (RatingBar) findViewById(R.id.ReviewStarRating);
        mReviewInfoView = (TextView) findViewById(R.id.ReviewInfo);
        mReviewAuthorNameView = (TextView) findViewById(R.id.ReviewAuthorName);
        mReviewAuthorDateView = (TextView) findViewById(R.id.ReviewDateAuthored);
        mReviewTextView = (CollapsibleTextView) findViewById(R.id.ReviewText);
        // Gives the collapsible text this whole review block as its collapse scrolling anchor and
        // tags its expand and collapse events with this review's markers.
        mReviewTextView.setCollapseScrollingAnchor(this);
        mReviewTextView.setRefMarkers(expandRefMarker, collapseRefMarker);

        // A tap on the vote count is forwarded through performClick, so the review text's own
        // click listener does the expanding and the tracking.
        mReviewVoteCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressClickstreamReason("Will be handled by collapsible text view's click listener")
            public void onClick(View view) {
                // expand the collapsed text
                AccessibilityManager accessibilityManager = (AccessibilityManager) getContext()
                        .getSystemService(Context.ACCESSIBILITY_SERVICE);
                // only if a screen reader is NOT enabled, to avoid stepping on its toes
                if (!accessibilityManager.isTouchExplorationEnabled()) {
                    mReviewTextView.performClick();
                }
            }
        });
    }

    public void setCustomerReview(final CustomerReview custReview) {

        final Calendar calendar = Calendar.getInstance();
        // Puts the submitted time in milliseconds into a Calendar so the formatter can take it as
        // a Date below.
        calendar.setTimeInMillis(custReview.getSubmittedDateInMillis());

        final String helpfulnessMessage = getResources().getString(R.string.customer_review_helpfulness);
        final String authorInfo = getResources().getString(R.string.customer_review_author_name);
        final String authorDate = getResources().getString(R.string.customer_review_author_date);
        // Turns the steps-per-star resource into a RatingBar step size: a value of 2 gives 0.5, so
        // ratings show in half stars, and 1 gives whole stars.
        final float stepSize = 1.0f / getResources().getInteger(R.integer.customer_review_steps_per_star);
        // The helpfulness format gets the helpful vote count first and the total vote count
        // second, e.g. 12 and 15.
        mReviewVoteCountView.setText(String.format(helpfulnessMessage, custReview.getNumHelpfulVotes(),
                custReview.getNumTotalVotes()));
        mStarRatingView.setRating((float) custReview.getReviewRating());
        mStarRatingView.setStepSize(stepSize);
        mReviewInfoView.setText(custReview.getTitle());
        mReviewAuthorNameView.setText(String.format(authorInfo, custReview.getAuthorDisplayName()));
        mReviewAuthorDateView.setText(String.format(authorDate, mDateFormatter.format(calendar.getTime())));
        mReviewTextView.setText(custReview.getText());
        setupAccessibility(custReview);
    }

    private void setupAccessibility(final CustomerReview custReview) {
        // set the review text view with a merged description
        final int stars = (int)custReview.getReviewRating();
        // The int cast truncates, so a rating of 4.5 is described as 4 out of 5 even when the bar
        // shows a half star.
        AccessibilityUtils.setDescription(mStarRatingView, R.string.description_x_out_of_5_stars, stars);
        AccessibilityUtils.setDescription(mReviewTextView, custReview.getText());
        // This runs after every setText in setCustomerReview, so any description taken from these
        // views' text sees the new review.
        AccessibilityUtils.setDescriptionToText(mReviewVoteCountView);
        AccessibilityUtils.setDescriptionToText(mReviewInfoView);
        AccessibilityUtils.setDescriptionToText(mReviewAuthorNameView);
        AccessibilityUtils.setDescriptionToText(mReviewAuthorDateView);
    }
}
