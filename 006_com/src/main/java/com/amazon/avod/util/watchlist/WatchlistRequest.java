/*
 * Holds the parameters of one watchlist request: ordering, filter, paging start and size, or a raw
 * query string. Equality and hashing cover all five fields, so requests built from the same inputs
 * compare and hash alike. toString shows each field.
 */
package com.amazon.avod.util.watchlist;

import com.amazon.avod.util.compare.FilterBy;
import com.amazon.avod.util.compare.OrderBy;
import com.google.common.base.Objects;

/**
 * Data associated with a watchlist request.
 */
public class WatchlistRequest {

    private OrderBy mOrderBy;
    private FilterBy mFilterBy;
    private int mStartIndex;
    private int mPageSize;
    private String mAdditionalQueryParams;

    public WatchlistRequest(final OrderBy orderBy, final FilterBy filterBy,
                            final int startIndex, final int pageSize) {
        mOrderBy = orderBy;
        mFilterBy = filterBy;
        mStartIndex = startIndex;
        mPageSize = pageSize;
    }

    /**
     * Same as the four-argument constructor with a null filter; the query string stays null.
     */
    public WatchlistRequest(final OrderBy orderBy,
                            final int startIndex, final int pageSize) {
        mOrderBy = orderBy;
        mFilterBy = null;
        mStartIndex = startIndex;
        mPageSize = pageSize;
    }

    /**
     * Only the query string is set; order and filter stay null and start index and page size stay
     * 0, so equality then rests on the query string.
     */
    public WatchlistRequest(final String queryParams) {
        this.mAdditionalQueryParams = queryParams;
    }

    public OrderBy getOrderBy() {
        return mOrderBy;
    }

    public FilterBy getFilterBy() {
        return mFilterBy;
    }

    public int getStartIndex() {
        return mStartIndex;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public String getQueryParams() {
        return mAdditionalQueryParams;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WatchlistRequest)) {
            return false;
        }
        final WatchlistRequest that = (WatchlistRequest) o;
        // The int fields are boxed and compared by value; a null field equals only null.
        return Objects.equal(that.mOrderBy, mOrderBy)
            && Objects.equal(that.mFilterBy, mFilterBy)
                && Objects.equal(that.mStartIndex, mStartIndex)
                && Objects.equal(that.mPageSize, mPageSize)
                && Objects.equal(that.mAdditionalQueryParams, mAdditionalQueryParams);
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so equal requests get equal hashes.
        return Objects.hashCode(mOrderBy, mFilterBy, mStartIndex, mPageSize, mAdditionalQueryParams);
    }

    @Override
    public String toString() {
        // A null order or filter prints as Unknown, while a null query string prints as null
        // through String.format.
        final String orderBy = mOrderBy != null ? mOrderBy.toString() : "Unknown";
        final String filterBy = mFilterBy != null ? mFilterBy.toString() : "Unknown";

        return String.format("Watchlist request ordered by=[%s], filtered by[%s], startindex=%s, pagesize=%s, queryparams=%s",
            orderBy, filterBy, mStartIndex, mPageSize, mAdditionalQueryParams);
    }
}
