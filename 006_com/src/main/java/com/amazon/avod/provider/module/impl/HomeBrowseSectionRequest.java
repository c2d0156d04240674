package com.amazon.avod.provider.module.impl;

import com.google.common.base.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Object used to retrieve the data for a specific section in the Home Screen. Each of this request contains only
 * one Section, which is defined by the title field, and its query. Each
 * request object overrides the equals and hashCode methods so that only the query is used when looking up data in
 * the cache.
 */
public class HomeBrowseSectionRequest {
    private final String mTitle;
    private final String mQuery;

    /**
     * Creates a request for the given section.
     * @param title The title of the Section, this is just a helper field for logging.
     * @param query The browse call query.
     */
    public HomeBrowseSectionRequest(@Nonnull final String title, @Nonnull final String query) {
        // Values are stored without checks. The title takes no part in equality.
        mTitle = title;
        mQuery = query;
    }

    /**
     * Equality check for {@link HomeBrowseSectionRequest}. The title is not verified because we want to consider two
     * {@link HomeBrowseSectionRequest} with the same section equals.
     * @param o The other {@link HomeBrowseSectionRequest}.
     * @return True if the two request have the exact same query request, False otherwise.
     */
    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HomeBrowseSectionRequest)) {
            return false;
        }

        final HomeBrowseSectionRequest that = (HomeBrowseSectionRequest) o;
        // Only the query is compared, so requests that differ just by title hit the same cache
        // entry. This must stay consistent with hashCode.
        return Objects.equal(that.mQuery, this.mQuery);
    }

    /**
     * @return the mTitle
     */
    @Nonnull
    public String getTitle() {
        return mTitle;
    }

    /**
     * @return the mQuery
     */
    @Nonnull
    public String getQuery() {
        return mQuery;
    }

    /**
     * Generates a hashcode for this object so that we can recognize when two object are the same, to do this we only
     * use the query string so that a {@link HomeBrowseSectionRequest} with the same query
     * is equivalent to one with the same query but a different title.
     * @return The hash code for the query string contained in this request.
     */
    @Override
    public int hashCode() {
        // Must use exactly the fields equals compares, here only the query.
        return Objects.hashCode(mQuery);
    }

    @Override
    public String toString() {
        // Logs the query's hash instead of the full query. Unlike equals and hashCode, this
        // dereferences mQuery, so a null query throws here.
        return String.format("%s: query hash=%s", mTitle, mQuery.hashCode());
    }
}
