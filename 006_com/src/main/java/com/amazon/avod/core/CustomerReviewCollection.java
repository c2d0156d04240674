/*
 * Holds an ordered list of customer reviews plus an optional summary, and carries both across
 * Android parcels. Reviews are appended with addCustomerReview. writeToParcel writes the reviews
 * as an array and then the summary, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order, so the two must change together.
 */
package com.amazon.avod.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Collection of {@link CustomerReview} objects.
 */
public class CustomerReviewCollection implements Iterable<CustomerReview>, Parcelable {
    /**
     * Starts as an ArrayList, or as a LinkedList when rebuilt from a parcel. getCustomerReviews
     * hands out this list itself, so callers can change its contents.
     */
    private final List<CustomerReview> mCustomerReviews;
    private CustomerReviewSummary mCustomerReviewSummary;

    /**
     * Creates a new {@code CustomerReviewCollection}. Initial collection is initially empty.
     */
    public CustomerReviewCollection() {
        mCustomerReviews = new ArrayList<CustomerReview>();
    }

    public CustomerReviewCollection(final Parcel in) {
        mCustomerReviews = new LinkedList<CustomerReview>();
        // The next lines cast each element to CustomerReview, so the parcelled array must hold
        // only reviews.
        Parcelable[] mCustomerReviewsArray = in.readParcelableArray(CustomerReview.class.getClassLoader());
        for (final Parcelable parcelable : mCustomerReviewsArray) {
            mCustomerReviews.add((CustomerReview) parcelable);
        }
        mCustomerReviewSummary = in.readParcelable(CustomerReviewSummary.class.getClassLoader());
    }

    public void addCustomerReview(final CustomerReview review) {
        mCustomerReviews.add(review);
    }

    public List<CustomerReview> getCustomerReviews() {
        return mCustomerReviews;
    }

    public CustomerReviewSummary getCustomerReviewSummary() {
        return mCustomerReviewSummary;
    }

    public void setCustomerReviewSummary(final CustomerReviewSummary customerReviewSummary) {
        this.mCustomerReviewSummary = customerReviewSummary;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelableArray(mCustomerReviews.toArray(new CustomerReview[mCustomerReviews.size()]), 0);
        out.writeParcelable(mCustomerReviewSummary, 0);
    }

    public static final Parcelable.Creator<CustomerReviewCollection> CREATOR
            = new Parcelable.Creator<CustomerReviewCollection>() {
        public CustomerReviewCollection createFromParcel(final Parcel in) {
            return new CustomerReviewCollection(in);
        }

        public CustomerReviewCollection[] newArray(final int size) {
            return new CustomerReviewCollection[size];
        }
    };

    @Override
    public Iterator<CustomerReview> iterator() {
        // Wrapping the list makes the returned iterator's remove throw
        // UnsupportedOperationException, unlike the list returned by getCustomerReviews.
        return Collections.unmodifiableCollection(mCustomerReviews).iterator();
    }


}
