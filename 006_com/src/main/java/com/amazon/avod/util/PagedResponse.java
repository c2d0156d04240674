package com.amazon.avod.util;

import com.amazon.avod.core.PaginatedListContainer;
import com.google.common.collect.Iterables;

/**
 * Wraps a PaginatedListContainer object and provides a start index
 */
public class PagedResponse<T extends PaginatedListContainer<?>> {
    private final int mStartIndex;
    private final T mResults;

    public PagedResponse(final int startIndex, final T response) {
        mStartIndex = startIndex;
        mResults = response;
    }

    public int getStartIndex() {
        return mStartIndex;
    }

    public T getResults() {
        return mResults;
    }

    /**
     * @return Gets the size of the page.
     */
    public int getSize() {
        // Counts the list with Iterables.size. With null results, as in the onError case, this
        // throws NullPointerException.
        return Iterables.size(mResults.getList());
    }
}
