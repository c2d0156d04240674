/*
 * Defines three sort orders for library lists, and OptionMap maps two of them to comparators over
 * YVLCoverArtTitleModel.
 */
package com.amazon.avod.util;

import com.amazon.avod.core.YVLCoverArtTitleModel;
import com.amazon.avod.download.LibraryItemUtils;
import com.amazon.avod.util.compare.OrderBy;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class DataManagerSortOption {
        /**
         * order_date and date_added sort descending, and title sorts ascending.
         */
        public static final OrderBy SortByRecent = new OrderBy("order_date", OrderBy.Direction.DESC);
        public static final OrderBy SortByName = new OrderBy("title", OrderBy.Direction.ASC);
        public static final OrderBy SortByRecentlyAdded = new OrderBy("date_added", OrderBy.Direction.DESC);
        
        /**
         * Has no entry for SortByRecentlyAdded, so get with that key returns null; lookups rely on
         * OrderBy's equals and hashCode because the backing map is a HashMap.
         */
        public static final Map<OrderBy, Comparator<YVLCoverArtTitleModel>> OptionMap;
    static {
        Map<OrderBy, Comparator<YVLCoverArtTitleModel>> map = new HashMap<OrderBy, Comparator<YVLCoverArtTitleModel>>();
        
        map.put(SortByRecent, LibraryItemUtils.ORDER_DATE_COMPARATOR);
        map.put(SortByName, LibraryItemUtils.TITLE_COMPARATOR);
        
        // makes it impossible to add or change mappings
        OptionMap = Collections.unmodifiableMap(map);
    }
}
