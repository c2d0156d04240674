/*
 * Parses one customer review from a JSONObject, substituting a fixed default for each absent or
 * unconvertible key. The review can then be passed between Android components as a Parcelable. The
 * title, text and author display name run through MarkupUtils.format, while the other strings are
 * stored as received. writeToParcel and the Parcel constructor must list fields in the same order.
 */
package com.amazon.avod.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.avod.util.MarkupUtils;

import org.json.JSONObject;

public class CustomerReview implements Parcelable {

    /**
     * Used when the JSON has no usable overallRating, so a review without a rating reports 4.0
     * rather than 0.
     */
    public static final double DEFAULT_OVERALL_RATING = 4.0d;
    public static final int DEFAULT_NUM_HELPFUL_VOTES = 0;
    public static final int DEFAULT_NUM_TOTAL_VOTES = 0;
    /**
     * -1 marks an unknown submission time in mSubmittedDateInMillis.
     */
    public static final long DEFAULT_SUBMITTED_DATE_IN_MILLIS = -1L;
    public static final String DEFAULT_TITLE = "";
    public static final String DEFAULT_TEXT = "";
    public static final String DEFAULT_AUTHOR_NAME = "";
    public static final String DEFAULT_AUTHOR_DISPLAY_NAME = "";
    public static final String DEFAULT_AUTHOR_LOCATION = "";
    public static final String DEFAULT_WRITTEN_LANGUAGE_CODE = "";

    private final int mNumHelpfulVotes;
    private final int mNumTotalVotes;
    private final long mSubmittedDateInMillis;

    private final String mTitle;
    private final String mText;
    private final String mAuthorDisplayName;
    private final String mAuthorName;
    private final String mAuthorLocation;

    private final String mWrittenLanguageCode;

    private final double mReviewRating;

    /**
     * @param reviewJSON
     *            The JSONObject form of the customer review object
     */
    public CustomerReview(final JSONObject reviewJSON) {
        // Each opt call returns its fallback when the key is absent. optInt and optLong also fall
        // back when the value cannot be read as a number, while a numeric string such as "5" is
        // coerced to 5.
        mNumHelpfulVotes = reviewJSON.optInt("helpfulVotes", DEFAULT_NUM_HELPFUL_VOTES);
        mNumTotalVotes = reviewJSON.optInt("totalVotes", DEFAULT_NUM_TOTAL_VOTES);
        mSubmittedDateInMillis = reviewJSON.optLong("submittedDate", DEFAULT_SUBMITTED_DATE_IN_MILLIS);
        mReviewRating = reviewJSON.optDouble("overallRating", DEFAULT_OVERALL_RATING);

        // Only the title, text and display name are passed through MarkupUtils.format; the author
        // name and location keep their raw JSON text.
        mTitle = MarkupUtils.format(reviewJSON.optString("title", DEFAULT_TITLE));
        mText = MarkupUtils.format(reviewJSON.optString("text", DEFAULT_TEXT));
        mAuthorDisplayName = MarkupUtils.format(reviewJSON.optString("authorDisplayName", DEFAULT_AUTHOR_DISPLAY_NAME));
        mAuthorName = reviewJSON.optString("authorName", DEFAULT_AUTHOR_NAME);
        mAuthorLocation = reviewJSON.optString("authorLocation", DEFAULT_AUTHOR_LOCATION);

        mWrittenLanguageCode = reviewJSON.optString("writtenLanguageCode", DEFAULT_WRITTEN_LANGUAGE_CODE);
    }

    public int getNumHelpfulVotes() {
        return mNumHelpfulVotes;
    }

    public int getNumTotalVotes() {
        return mNumTotalVotes;
    }

    public long getSubmittedDateInMillis() {
        return mSubmittedDateInMillis;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getText() {
        return mText;
    }

    public String getAuthorDisplayName() {
        return mAuthorDisplayName;
    }

    public String getAuthorName() {
        return mAuthorName;
    }

    public String getAuthorLocation() {
        return mAuthorLocation;
    }

    public String getWrittenLanguageCode() {
        return mWrittenLanguageCode;
    }

    public double getReviewRating() {
        return mReviewRating;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in the Parcel constructor; the flags argument
     * is not used.
     */
    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeInt(mNumHelpfulVotes);
        out.writeInt(mNumTotalVotes);

        out.writeLong(mSubmittedDateInMillis);

        out.writeString(mTitle);
        out.writeString(mText);

        out.writeString(mAuthorDisplayName);
        out.writeString(mAuthorName);
        out.writeString(mAuthorLocation);

        out.writeString(mWrittenLanguageCode);

        out.writeDouble(mReviewRating);
    }

    /**
     * Reads values in the order writeToParcel writes them. Unlike the JSON constructor, it applies
     * no defaults and no MarkupUtils formatting, because the parcelled strings were already
     * formatted when first parsed.
     */
    public CustomerReview(final Parcel p) {
        mNumHelpfulVotes = p.readInt();
        mNumTotalVotes = p.readInt();

        mSubmittedDateInMillis = p.readLong();

        mTitle = p.readString();
        mText = p.readString();

        mAuthorDisplayName = p.readString();
        mAuthorName = p.readString();
        mAuthorLocation = p.readString();

        mWrittenLanguageCode = p.readString();

        mReviewRating = p.readDouble();
    }

    /**
     * Recreates {@link CustomerReview} instances from a {@link Parcel}.
     */
    public static final Parcelable.Creator<CustomerReview> CREATOR = new Parcelable.Creator<CustomerReview>() {
        // Android calls this to rebuild a review, delegating to the public Parcel constructor.
        @Override
        public CustomerReview createFromParcel(final Parcel p) {
            return new CustomerReview(p);
        }

        @Override
        public CustomerReview[] newArray(final int size) {
            return new CustomerReview[size];
        }
    };

}
