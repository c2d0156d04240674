/*
 * Pairs the metadata of one user list with the container of its items, both returned exactly as
 * given to the constructor with no checks.
 */
package com.amazon.avod.core;

public class WatchlistResponse {
    private final UserListMetadata mUserListMetadata;
    private final ItemContainer<Item> mItemContainer;

    public WatchlistResponse(final UserListMetadata listMetadata, final ItemContainer<Item> itemContainer) {
        mUserListMetadata = listMetadata;
        mItemContainer = itemContainer;
    }

    public ItemContainer<Item> getItemContainer() {
        return mItemContainer;
    }

    public UserListMetadata getListMetadata() {
        return mUserListMetadata;
    }
}
