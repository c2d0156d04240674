/*
 * Builds a CustomerReviewCollection from a response body. The body may hold an optional review
 * summary object and an optional array of individual reviews. The public parse method lets callers
 * that already hold the body as a JSONObject reach the same logic.
 */
package com.amazon.avod.net;

import com.amazon.avod.core.CustomerReview;
import com.amazon.avod.core.CustomerReviewCollection;
import com.amazon.avod.core.CustomerReviewSummary;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the CustomerReviews response.
 */
public class CustomerReviewCollectionParser extends ATVJsonServiceResponseParser<CustomerReviewCollection> {

    /**
     * The collection is created when "customerReviewSummary" or "customerReviews" is present. With neither key in
     * the body, the result is null.
     */
    @Override
    protected CustomerReviewCollection parseJsonBody(final JSONObject jsonObject) throws JSONException {
        CustomerReviewCollection collection = null;
        JSONArray reviewArray = jsonObject.optJSONArray("customerReviews");
        JSONObject reviewSummary = jsonObject.optJSONObject("customerReviewSummary");
        JSONObject review;

        if (reviewSummary != null) {
            collection = new CustomerReviewCollection();
            collection.setCustomerReviewSummary(new CustomerReviewSummary(reviewSummary));
        }

        if (reviewArray != null) {
            // Creating the collection here covers bodies that have reviews but no summary. When a
            // summary was present, the reviews are appended to that same collection.
            if (collection == null) {
                collection = new CustomerReviewCollection();
            }
            for (int i = 0; i < reviewArray.length(); i++) {
                // optJSONObject gives null for an entry that is not an object, and that value is
                // passed straight to the CustomerReview constructor.
                review = reviewArray.optJSONObject(i);
                collection.addCustomerReview(new CustomerReview(review));
            }
        }

        return collection;

    }

    /**
     * Exposes parseJsonBody to callers outside the parser hierarchy that already hold the parsed
     * body object.
     */
    public CustomerReviewCollection parse(final JSONObject jsonObject) throws JSONException {
        return parseJsonBody(jsonObject);
    }

}
