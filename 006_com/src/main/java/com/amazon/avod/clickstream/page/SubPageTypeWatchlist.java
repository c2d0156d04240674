/*
 * Reports how the Watchlist is filtered and sorted as one string built at construction. It holds
 * each of the three filter flags as a code plus ON or OFF, then the content type's enum name, then
 * the sort name. Only the sort-by-name and sort-by-recently-added orders are recognised. Any other
 * order leaves the string empty and logs an error instead of throwing.
 */
package com.amazon.avod.clickstream.page;

import com.amazon.avod.clickstream.SubPageType;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.DataManagerSortOption;
import com.amazon.avod.util.compare.FilterBy;
import com.amazon.avod.util.compare.OrderBy;

/**
 * For reporting information about a request on the Watchlist page. This describes how the Watchlist is being filtered and sorted.
 */
public class SubPageTypeWatchlist implements SubPageType {
    
    private final String mReportableString;

    public SubPageTypeWatchlist(final FilterBy filterBy, final OrderBy orderBy) {
        if (filterBy == null || orderBy == null) {
            throw new NullPointerException("All constructor arguments must be non-null");
        }

        // Null here means the order is neither of the two recognised sort options.
        final SelectedSort selectedSort = translateToSelectedSort(orderBy);

        if (selectedSort != null) {
            mReportableString = getFormattedFilterByString(filterBy) + selectedSort.name();
        } else {
            mReportableString = "";
            DLog.error("Invalid OrderBy for watch list sub page type");
        }
    }

    /**
     * The order is fixed as prime, AVOD, closed captions, then content type; for prime on, AVOD
     * off and CC on the prefix is "PRMONAVDOFFCCON", followed by the content type's enum name.
     */
    private String getFormattedFilterByString(final FilterBy filterBy) {
        final StringBuilder filterByBuilder = new StringBuilder();

        filterByBuilder.append(FilterType.PRM.name());
        filterByBuilder.append(filterBy.isPrime() ? FilterState.ON.name() : FilterState.OFF.name());

        filterByBuilder.append(FilterType.AVD.name());
        filterByBuilder.append(filterBy.isAVOD() ? FilterState.ON.name() : FilterState.OFF.name());

        filterByBuilder.append(FilterType.CC.name());
        filterByBuilder.append(filterBy.isCC() ? FilterState.ON.name() : FilterState.OFF.name());

        filterByBuilder.append(filterBy.getContentType().name());

        return filterByBuilder.toString();
    }

    @Override
    public String getReportableString() {
        return mReportableString;
    }

    private SelectedSort translateToSelectedSort(final OrderBy orderBy) {
        // Compares with equals against the two DataManagerSortOption constants, so any other
        // OrderBy yields null.
        if (DataManagerSortOption.SortByName.equals(orderBy)) {
            return SelectedSort.NAME;
        } else if (DataManagerSortOption.SortByRecentlyAdded.equals(orderBy)) {
            return SelectedSort.RECENT;
        } else {
            return null;
        }
    }

    private enum SelectedSort {
        RECENT,
        NAME
    }

    private enum FilterType {
        PRM, AVD, CC,
    }

    private enum FilterState {
        ON, OFF
    }

}
