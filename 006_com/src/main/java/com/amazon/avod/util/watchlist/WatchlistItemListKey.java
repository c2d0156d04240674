package com.amazon.avod.util.watchlist;

import com.amazon.avod.util.DataManagerListKey;
import com.amazon.avod.util.compare.FilterBy;
import com.amazon.avod.util.compare.OrderBy;
import com.google.common.base.Objects;

/**
 * Maintains the control parameters for a watchlist cache.
 * */
public class WatchlistItemListKey extends DataManagerListKey {
    private final FilterBy mFilterBy;

    /**
     * Constructs a DataManagerListKey with parameters for this customization
     * of DataManager.
     *
     * @param filterBy The filter parameters used for this list.
     * @param orderBy  The orderBy parameters used for this list.
     */
    public WatchlistItemListKey(
            final FilterBy filterBy,
            final OrderBy orderBy)
    {
        // With no filter the base key gets a null content type.
        super(filterBy != null ? filterBy.getContentType() : null, orderBy);

        mFilterBy = filterBy;
    }

    /**
     * Constructs a DataManagerListKey with parameters for this customization
     * of DataManager.
     *
     * @param orderBy  The orderBy parameters used for this list.
     */
    public WatchlistItemListKey(
            final OrderBy orderBy)
    {
        super(orderBy);

        mFilterBy = null;
    }

    /**
     * Gets the filter parameters for this list.
     *
     * @return The used filter parameters.
     */
    public FilterBy getFilterBy() {
        return mFilterBy;
    }

    @Override
    public boolean equals(final Object other) {
        if (other instanceof WatchlistItemListKey) {
            final WatchlistItemListKey otherKey = (WatchlistItemListKey)other;
            // The filter is compared when this key has one; without it, only a key whose base
            // fields match and that also has no filter is equal.
            if (mFilterBy != null) {

                return super.equals(otherKey) && mFilterBy.equals(otherKey.getFilterBy());
            }
            else {
                return super.equals(otherKey) && otherKey.getFilterBy() == null;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes order and filter only; the content type given to the base is not included.
        return Objects.hashCode(getOrderBy(), mFilterBy);
    }
}
