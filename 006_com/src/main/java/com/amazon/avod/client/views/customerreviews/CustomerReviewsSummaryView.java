/*
 * Draws the rating summary for a title: an overall average with a star bar and review count, and
 * one histogram row per star value from 5 down to 1. The constructor inflates the layout and,
 * driven by RATING_TO_ROW_ID_MAP, finds each row's views, sets the plural star label and keeps the
 * row in mRatingToRowMap. setAndDrawCustomerReviewSummary later walks that map to size each row's
 * bar against the total review count, then fills the overall section and makes the view visible.
 * Views inside the overall section are marked not to be read, and the group's own description
 * carries the same average and count.
 */
package com.amazon.avod.client.views.customerreviews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.core.CustomerReviewSummary;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.google.common.collect.ImmutableMap;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * CustomerReviewsSummaryView shows a summarized display of the Customer Reviews for
 * a title.
 *
 * This consists of a simple summary ("x out of y customers gave this a z Stars")
 * along with histogram of the number of reviews at each rating 1,2,3,4 and 5 stars
 *
 * For devices define with sw < 360 (phones) it will look like this
 * +------------------------------------------------------+
 * | (Overall Average Star rating z) (Review Count y)     | (Overall Average)
 * +------------------------------------------------------+
 * | 5 stars *======(Star Count)                          | (Histogram per rating)
 * | 4 stars *==                                          |
 * | 3 stars *                                            |
 * | 2 stars = *                                          |
 * | 1 star  ===*                                         |
 * +------------------------------------------------------+
 * Note that *'s and = are part of the progress bar.
 */
public class CustomerReviewsSummaryView extends LinearLayout {

    /**
     * Group holding the star bar, count and average text; it also gets the combined accessibility
     * description.
     */
    private final ViewGroup mOverallAverageView;
    /**
     * Maps each star value to its row; built once in the constructor, in the same 5-to-1 order as
     * RATING_TO_ROW_ID_MAP.
     */
    private final ImmutableMap<Integer, RatingRowViewHolder> mRatingToRowMap;
    private final RatingBar mStarRatingView;
    private final TextView mSummaryCount;
    private final TextView mAverageRatingView;

    /**
     * One decimal place with grouping, e.g. 4.36 becomes "4.4" and 1234.5 becomes "1,234.5".
     */
    private static final DecimalFormat ONE_DIGIT_FORMAT = new DecimalFormat("#,##0.0");

    public CustomerReviewsSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The overall-section lookups below search only inside mOverallAverageView, so those ids
        // only need to be unique there.
        ProfiledLayoutInflater.from(context).inflate(R.layout.customer_reviews_summary, this);

        mOverallAverageView = (ViewGroup) findViewById(R.id.CustomerReviewsSummarySeeAll);
        mStarRatingView = (RatingBar)
                mOverallAverageView.findViewById(R.id.CustomerReviewsSummaryAverageStarRating);
        mSummaryCount = (TextView) mOverallAverageView.findViewById(R.id.CustomerReviewsSummaryCount);
        mAverageRatingView = (TextView) mOverallAverageView.findViewById(R.id.CustomerReviewsSummaryAverageRating);

        final ImmutableMap.Builder<Integer, RatingRowViewHolder> ratingToRowMapBuilder =
                ImmutableMap.builder();
        // RATING_TO_ROW_ID_MAP is static, so it is built when the class loads even though it is
        // declared at the end of the class.
        for(final Map.Entry<Integer, Integer> ratingEntry : RATING_TO_ROW_ID_MAP.entrySet()) {

            final TableRow tableRow = (TableRow) findViewById(ratingEntry.getValue().intValue());
            final TextView ratingTextView =  (TextView) tableRow.findViewById(R.id.CustomerReviewsStarText);
            final ProgressBar relativeFavorBar = (ProgressBar) tableRow.findViewById(R.id.CustomerReviewsStarBar);
            final TextView reviewCountTextView  = (TextView) tableRow.findViewById(R.id.CustomerReviewsStarCount);

            final Integer ratingKey = ratingEntry.getKey();
            // The star value is both the plural quantity and the format argument, so 1 can get the
            // singular form and 2 to 5 the plural.
            final String ratingText = getResources().getQuantityString(
                    R.plurals.customer_reviews_x_stars,
                    ratingKey,
                    ratingKey);
            ratingTextView.setText(ratingText);

            final RatingRowViewHolder starRow = new RatingRowViewHolder(
                    tableRow, relativeFavorBar, reviewCountTextView);

            ratingToRowMapBuilder.put(ratingKey, starRow);
        }

        mRatingToRowMap = ratingToRowMapBuilder.build();
    }


    /**
     *  Helper static class that represents one row in the histogram display for summarized
     *  customer reviews.
     */
    private static class RatingRowViewHolder {
        public final TableRow tableRow;
        public final ProgressBar relativeFavorBar;
        public final TextView reviewCountTextView;

        /**
         * Holds the views of one histogram row so drawing does not have to look them up again.
         */
        RatingRowViewHolder(TableRow tableRow, ProgressBar relativeFavorBar, TextView reviewCountTextView) {
            this.tableRow = tableRow;
            this.relativeFavorBar = relativeFavorBar;
            this.reviewCountTextView = reviewCountTextView;
        }
    }

    public void setAndDrawCustomerReviewSummary(final CustomerReviewSummary reviewSummary) {
        // A null summary or a total below 1 returns at once: the view keeps its old content and
        // visibility, and no bar gets a max of 0.
        if ( reviewSummary == null || reviewSummary.getTotalReviewCount() < 1 ) {
            return;
        }
        final int totalReviewCount = reviewSummary.getTotalReviewCount();
        // Iterates in insertion order, 5 stars down to 1, asking the summary for each rating's
        // count.
        for (final Map.Entry<Integer, RatingRowViewHolder> ratingRowEntry : mRatingToRowMap.entrySet()) {
            final int rating = ratingRowEntry.getKey().intValue();
            final int reviewCount = reviewSummary.getReviewCountForRating(rating);
            final RatingRowViewHolder ratingRow = ratingRowEntry.getValue();
            updateSummaryBarForRating(rating, reviewCount, totalReviewCount, ratingRow);
        }

        updateOverallSummary(reviewSummary);
        // Visibility is set only after every row and the overall section are filled.
        setVisibility(View.VISIBLE);
    }

    private void updateSummaryBarForRating(final int rating, final int reviewCount,
                                           final int totalCount, final RatingRowViewHolder ratingRow) {
        final String numberOfReviewsDescription = Integer.toString(reviewCount);
        AccessibilityUtils.setDescription(ratingRow.tableRow,
                R.string.description_x_out_of_y_customers_gave_this_z_out_of_5_stars,
                numberOfReviewsDescription, totalCount, rating);

        // Each bar is scaled against the total rather than a percentage: with 40 reviews and 10
        // five-star ones, max 40 and progress 10 fill a quarter of the bar.
        ratingRow.relativeFavorBar.setMax(totalCount);
        ratingRow.relativeFavorBar.setProgress(reviewCount);
        ratingRow.reviewCountTextView.setText(Integer.toString(reviewCount));
        // The count stays visible while the row's description already speaks it, so the count view
        // is marked not to be read.
        AccessibilityUtils.setDescriptionToNotRead(ratingRow.reviewCountTextView);
    }

    private void updateOverallSummary(final CustomerReviewSummary reviewSummary) {

        final Resources resources = getResources();
        // The same formatted average feeds the visible text and the group description, so both
        // show the same rounding.
        final String averageRating = ONE_DIGIT_FORMAT.format(reviewSummary.getAvgOverallRating());

        final float starRating = (float)reviewSummary.getAvgOverallRating();
        // Same steps-per-star conversion as the single review view: a value of 2 allows half
        // stars.
        final float stepSize = 1.0f / resources.getInteger(R.integer.customer_review_steps_per_star);
        mStarRatingView.setRating(starRating);
        mStarRatingView.setStepSize(stepSize);
        AccessibilityUtils.setDescriptionToNotRead(mStarRatingView);

        // Only the total review count is passed to the count format.
        final String summaryCountText = String.format(
                resources.getString(R.string.customer_review_summary_count),
                reviewSummary.getTotalReviewCount());
        mSummaryCount.setText(summaryCountText);
        AccessibilityUtils.setDescriptionToNotRead(mSummaryCount);

        final String customerReviewSummaryAvg = resources.getString(R.string.customer_review_summary_average_rating);
        final String averageRatingText = String.format(customerReviewSummaryAvg, averageRating);
        // The average text goes through colorTextIfNecessary, which on narrow devices bolds the
        // number and greys the part from the slash on.
        mAverageRatingView.setText(colorTextIfNecessary(averageRatingText));
        AccessibilityUtils.setDescriptionToNotRead(mAverageRatingView);

        // Set last on the parent group, this description carries the average and count that the
        // child views are marked not to read.
        AccessibilityUtils.setDescription(mOverallAverageView,
                R.string.description_x_out_of_5_stars_from_y_customer_reviews,
                averageRating, reviewSummary.getTotalReviewCount());
    }

    /**
     * For narrower devices, the string that shows the average star rating, ie. "4.0/5", is
     * styled such that the part before the slash is bold and the /5 section is grey.
     * The parent's accessibility description carries the "out of 5" information for users
     * who rely on the accessibility reader.
     * @see CustomerReviewsSummaryView#updateOverallSummary
     *
     * On sw360dp devices the text is left unstyled.
     */
    private CharSequence colorTextIfNecessary(final String averageRatingText) {
        final SpannableString coloredString;
        // On sw360dp devices the text is wrapped with no spans.
        if (getResources().getBoolean(R.bool.is_sw360dp_device)) {
            coloredString = SpannableString.valueOf(averageRatingText);
        } else {
            coloredString = new SpannableString(averageRatingText);

            final int grey = getResources().getColor(R.color.avod_another_grey);
            final ForegroundColorSpan colorSpan = new ForegroundColorSpan(grey);
            final StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            // The formatted text must contain '/', because indexOf returns -1 otherwise and
            // setSpan does not accept -1 as a start or end.
            final int slash = averageRatingText.indexOf('/');
            final int end = averageRatingText.length();

            // For "4.0/5" the slash is at 3 and the end is 5, so "4.0" (0 to 3) is bold and "/5"
            // (3 to 5) is grey.
            coloredString.setSpan(styleSpan, 0, slash, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            coloredString.setSpan(colorSpan, slash, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return coloredString;
    }

    /**
     * Insertion order 5, 4, 3, 2, 1 sets the order in which rows are registered and drawn.
     */
    private static final ImmutableMap<Integer, Integer> RATING_TO_ROW_ID_MAP = ImmutableMap.<Integer, Integer>builder()
            .put(5, R.id.CustomerReviews5starRow)
            .put(4, R.id.CustomerReviews4starRow)
            .put(3, R.id.CustomerReviews3starRow)
            .put(2, R.id.CustomerReviews2starRow)
            .put(1, R.id.CustomerReviews1starRow)
            .build();
}
