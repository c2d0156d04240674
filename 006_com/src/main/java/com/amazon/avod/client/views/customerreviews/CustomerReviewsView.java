package com.amazon.avod.client.views.customerreviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.core.CustomerReviewCollection;
import com.amazon.avod.core.CustomerReviewSummary;

/**
 * CustomerReviewsView displays the Customer Reviews for a title in 2 sections
 *
 * A top section that has a summary of the reviews for this title (this consists of
 * a simple summary "x out of y customers gave this a z Stars and a graphical view of
 * the distribution of reviews.
 *
 * A bottom section that shows the most helpful reviews.
 *
 * For devices define with sw < 360 (phones) it will look like this
 * +------------------------------------------------------+
 * | (mCustomerReviewsHeader)                             |
 * +------------------------------------------------------+
 * |  <CustomerReviewsSummaryView>                        |
 * +------------------------------------------------------+
 * |  <MostHelpfulCustomerReviews>                        |
 * +------------------------------------------------------+
 */
public class CustomerReviewsView extends LinearLayout {

    private final CustomerReviewsSummaryView mCustomerReviewsSummaryView;
    private final MostHelpfulCustomerReviewsView mMostHelpfulCustomerReviewsView;
    private final TextView mCustomerReviewsHeader;

    private final int mCustomerReviewsHeaderId;
    private final int DEFAULT_CUSTOMER_REVIEWS_HEADER_ID = R.string.customer_reviews_header;

    public CustomerReviewsView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Attached to this view, so the inflated children become direct children here.
        LayoutInflater.from(context).inflate(R.layout.customer_reviews_view_layout, this, true);

        // Reads the header string from the optional XML attribute. Index 0 is the first attribute
        // of the CustomerReviewsView styleable. When the attribute is missing, the default header
        // string is used.
        TypedArray attributesArray = context.obtainStyledAttributes(attrs,
                R.styleable.CustomerReviewsView);
        mCustomerReviewsHeaderId = attributesArray.getResourceId(0, DEFAULT_CUSTOMER_REVIEWS_HEADER_ID);
        // Recycled right after reading. The array must not be touched after this.
        attributesArray.recycle();
        mCustomerReviewsSummaryView = (CustomerReviewsSummaryView) findViewById(
                R.id.CustomerReviewsSummaryView);
        mMostHelpfulCustomerReviewsView = (MostHelpfulCustomerReviewsView) findViewById(
                R.id.MostHelpfulCustomerReviewsView);
        mCustomerReviewsHeader = (TextView) findViewById(R.id.CustomerReviewsHeader);
        // The header text is fixed when the view is built and cannot be changed later through this
        // class.
        mCustomerReviewsHeader.setText(context.getString(mCustomerReviewsHeaderId));
        AccessibilityUtils.setDescriptionToText(mCustomerReviewsHeader);
    }

    public void showCustomerReviewsHeader() {
        // Shown but not focusable, so the header does not take a focus stop of its own.
        mCustomerReviewsHeader.setFocusable(false);
        mCustomerReviewsHeader.setVisibility(View.VISIBLE);
    }

    public void hideCustomerReviewsHeader() {
        mCustomerReviewsHeader.setVisibility(View.GONE);
    }

    /**
     * A null summary, or one with fewer than one review, leaves the summary view unchanged.
     */
    public void setCustomerReviewsSummary(final CustomerReviewSummary customerReviewSummary) {
        mCustomerReviewsSummaryView.setAndDrawCustomerReviewSummary(customerReviewSummary);
    }

    public void showCustomerReviewsSummaryView() {
        mCustomerReviewsSummaryView.setVisibility(View.VISIBLE);
    }

    public void hideCustomerReviewsSummaryView() {
        mCustomerReviewsSummaryView.setVisibility(View.GONE);
    }

    /**
     * Replaces all review views that were shown before with views for this collection.
     */
    public void setMostHelpfulCustomerReviews(final CustomerReviewCollection customerReviewCollection) {
        mMostHelpfulCustomerReviewsView.setCustomerReviewCollection(customerReviewCollection);
    }

    public void showMostHelpfulCustomerReviewsView() {
        mMostHelpfulCustomerReviewsView.setVisibility(View.VISIBLE);
    }

    public void hideMostHelpfulCustomerReviewsView() {
        mMostHelpfulCustomerReviewsView.setVisibility(View.GONE);
    }
}
