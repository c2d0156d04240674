package com.amazon.avod.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.avod.util.DLog;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.json.JSONObject;

/**
 * Stores summary (i.e., aggregate) review data for a video: the total review count,
 * the average overall rating and the number of reviews for each star rating.
 */
public class CustomerReviewSummary implements Parcelable {
    /**
     * Returned by optInt when a count key is absent. A stored count of -1 is also read as 0.
     */
    private static final int INVALID_REVIEW_COUNT = -1;
    private static final int MIN_RATING = 1;
    private static final int MAX_RATING = 5;
    // map of (Rating, JSON key for number of reviews of that rating)
    private static final ImmutableMap<Integer, String> RATING_TO_JSON_KEY_MAP = ImmutableMap.<Integer, String>builder()
            .put(1, "oneStarReviewCount")
            .put(2, "twoStarReviewCount")
            .put(3, "threeStarReviewCount")
            .put(4, "fourStarReviewCount")
            .put(5, "fiveStarReviewCount")
            .build();

    private final ImmutableMap<Integer, Integer> mReviewCountMap;
    private final int mTotalReviewCount;
    private final double mAvgOverallRating;

    /**
     * Constructor that takes a JSON object holding review summary data. The structure of
     * the JSONObject is the responsibility of the caller.
     *
     * @param review JSON object holding review summary data. May be null.
     */
    public CustomerReviewSummary(final JSONObject review) {
        final ImmutableMap.Builder<Integer, Integer> reviewCountMapBuilder = ImmutableMap.builder();
        // A null JSON leaves the count map empty, so every rating lookup logs an error and returns
        // 0. The parcelled copy holds five zero entries instead, and logs nothing.
        if (review == null) {
            // defaults
            mReviewCountMap = reviewCountMapBuilder.build();
            mTotalReviewCount = 0;
            mAvgOverallRating = 0.0;
        } else {
            // Missing totals and averages default to 0 and 0.0.
            mTotalReviewCount = review.optInt("totalReviewCount", 0);
            mAvgOverallRating = review.optDouble("averageOverallRating", 0.0);
            // iterate through RATING_TO_JSON_KEY_MAP to extract review counts
            for (Map.Entry<Integer, String> entry : RATING_TO_JSON_KEY_MAP.entrySet()) {
                int count = review.optInt(entry.getValue(), INVALID_REVIEW_COUNT);
                if (count == INVALID_REVIEW_COUNT) {
                    reviewCountMapBuilder.put(entry.getKey(), 0);
                } else {
                    reviewCountMapBuilder.put(entry.getKey(), count);
                }
            }
            mReviewCountMap = reviewCountMapBuilder.build();
        }
    }

    /**
     * Reads in the order writeToParcel writes: the average, the total, then five counts for
     * ratings 1 to 5.
     */
    public CustomerReviewSummary(final Parcel in) {
        mAvgOverallRating = in.readDouble();
        mTotalReviewCount = in.readInt();
        final ImmutableMap.Builder<Integer, Integer> reviewCountMapBuilder = ImmutableMap.builder();
        // Always fills ratings 1 to 5, even when the source map was empty.
        for (int rating = MIN_RATING; rating <= MAX_RATING; ++rating) {
            reviewCountMapBuilder.put(rating, in.readInt());
        }
        mReviewCountMap = reviewCountMapBuilder.build();
    }

    /**
     * Returns the total number of reviews for this video.
     */
    public int getTotalReviewCount() {
        return mTotalReviewCount;
    }

    /**
     * Returns the average (mean) overall rating for this video.
     */
    public double getAvgOverallRating() {
        return mAvgOverallRating;
    }

    /**
     * Returns the number of reviews for the supplied rating or 0 (zero) if there
     * is no review count associated with the supplied rating. In theory, valid
     * ratings range in value is 1 to 5, inclusive.
     *
     * @param rating the star rating to look up
     */
    public int getReviewCountForRating(final int rating) {
        // ratings are coded as an int value [1, 5]
        // check for null since that is what the ImmutableMap returns for an missing key
        final Integer reviewCount = mReviewCountMap.get(rating);
        // Any rating outside 1 to 5 (for example 0 or 6) lands here, as does every rating for a
        // summary built from null JSON.
        if (reviewCount == null) {
            DLog.error("Invalid rating (so returning review count of 0); "
                    + "this summary does not support a rating of ", rating);
            return 0;
        }
        return reviewCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(mAvgOverallRating);
        out.writeInt(mTotalReviewCount);
        // Always writes exactly five counts, in the order the Parcel constructor reads them back.
        for (int rating = MIN_RATING; rating <= MAX_RATING; ++rating) {
            // the map is empty when the summary was built without review data
            final Integer reviewCount = mReviewCountMap.get(rating);
            out.writeInt(reviewCount == null ? 0 : reviewCount);
        }
    }

    public static final Parcelable.Creator<CustomerReviewSummary> CREATOR
            = new Parcelable.Creator<CustomerReviewSummary>() {
        public CustomerReviewSummary createFromParcel(final Parcel in) {
            return new CustomerReviewSummary(in);
        }

        public CustomerReviewSummary[] newArray(final int size) {
            return new CustomerReviewSummary[size];
        }
    };
}
