/*
 * Holds one fetch outcome for a list key: either a page container of cover-art title models or an
 * error Message. The two-argument constructors each set one of these and leave the other null. The
 * deprecated three-argument constructor stores both as given, and DataManager.clearCache calls it
 * with both null to blank a cached list.
 */
package com.amazon.avod.util;

import android.os.Message;

import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.core.PaginatedListContainer;

/** Contains a list of paginated items and optional error message. Only one can be valid. */
public class DataManagerItemList {
    private final DataManagerListKey mKey;
    private final PaginatedListContainer<CoverArtTitleModel> mItems;
    /**
     * This is null when the list is built by the items-only constructor.
     */
    private final Message mErrorMessage;

    /**
     * @deprecated Use container-specific constructor instead.
     */
    @Deprecated
    public DataManagerItemList(final DataManagerListKey key,
                               final PaginatedListContainer<CoverArtTitleModel> items,
                               final Message errorMessage) {
        mKey = key;
        mItems = items;
        mErrorMessage = errorMessage;
    }

    public DataManagerItemList(final DataManagerListKey key, final Message errorMessage) {
        mKey = key;
        mItems = null;
        mErrorMessage = errorMessage;
    }

    public DataManagerItemList(final DataManagerListKey key,
                               final PaginatedListContainer<CoverArtTitleModel> items) {
        mKey = key;
        mItems = items;
        mErrorMessage = null;
    }

    public DataManagerListKey getKey() {
        return mKey;
    }

    public PaginatedListContainer<CoverArtTitleModel> getItems() {
        return mItems;
    }

    public Message getErrorMessage() {
        return mErrorMessage;
    }
}
