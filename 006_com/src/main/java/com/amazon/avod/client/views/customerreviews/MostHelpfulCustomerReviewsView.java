package com.amazon.avod.client.views.customerreviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.amazon.avod.R;
import com.amazon.avod.core.CustomerReview;
import com.amazon.avod.core.CustomerReviewCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * MostHelpfulCustomerReviewsView displays the Top <num> helpful Customer Reviews
 * for a title. The layout shows these in the order given by the review collection.
 * The layout looks like this
 *
 * For devices define with sw < 360 (phones) but modified slightly so that
 * the relative ordering is indicated more clearly.
 *
 * +------------------------------------------------------+
 * | (mReviewVoteCountView)                               | Review 1
 * | (mStarRatingView)                                    |
 * | (mReviewInfo)                                        |
 * | (mReviewAuthorName) (mReviewDateAuthored)            |
 * | (mReviewTextView)                                    |
 * +------------------------------------------------------+
 * | (mReviewVoteCountView)                               | Review 2
 * | (mStarRatingView)                                    |
 * | (mReviewInfo)                                        |
 * | (mReviewAuthorName) (mReviewDateAuthored)            |
 * | (mReviewTextView)                                    |
 * +------------------------------------------------------+
 * | ........................................             |
 * | ........................................             |
 * | ........................................             |
 * +------------------------------------------------------+
 */
public class MostHelpfulCustomerReviewsView extends LinearLayout {

    /**
     * Null until a collection is set. While it is null, no reviews are shown.
     */
    private CustomerReviewCollection mCustomerReviewCollection = null;

    public MostHelpfulCustomerReviewsView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every call rebuilds the child views from scratch. Passing null removes all reviews.
     */
    public void setCustomerReviewCollection(final CustomerReviewCollection customerReviewCollection) {
        mCustomerReviewCollection = customerReviewCollection;
        populateMostHelpfulReviews();
    }

    /**
     * populateMostHelpfulReviews removes all children of this layout and repopulates them
     * by setting up individual views for each customer review
     */
    private void populateMostHelpfulReviews() {

        // Cleared first so repeated calls do not add a second set of reviews after the old ones.
        removeAllViews();

        final String expandFormat = getResources().getString(R.string.ref_detail_page_customer_review_read_more);
        final String collapseFormat = getResources().getString(R.string.ref_detail_page_customer_review_read_less);
        final List<CustomerReview> custReviews = getMostHelpfulCustomerReviews();

        int count = 0;
        for (final CustomerReview custReview: custReviews) {
            // We have one CustomerReviewView for every customer review
            final String expandRefMarker = String.format(expandFormat, count);
            final String collapseRefMarker = String.format(collapseFormat, count);
            // A new view is created for every review on each call. No earlier views are reused.
            final CustomerReviewView custReviewView = new CustomerReviewView(
                    getContext(), expandRefMarker, collapseRefMarker);
            custReviewView.setCustomerReview(custReview);
            addView(custReviewView);
            count++;
        }
    }

    /**
     * getMostHelpfulCustomerReviews returns the reviews of the current collection,
     * or an empty list if no collection is set.
     */
    private List<CustomerReview> getMostHelpfulCustomerReviews() {
        if (mCustomerReviewCollection == null) {
            return new ArrayList<CustomerReview>();
        }
        // The list is returned as it is. The loop in populateMostHelpfulReviews iterates it
        // directly, so it must not be null.
        return mCustomerReviewCollection.getCustomerReviews();
    }
}
