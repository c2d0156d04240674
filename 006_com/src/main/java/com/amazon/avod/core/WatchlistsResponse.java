/*
 * Carries a message, an immutable list of user list metadata and a list count, each stored exactly
 * as passed to the constructor.
 */
package com.amazon.avod.core;

import com.google.common.collect.ImmutableList;

public class WatchlistsResponse {
    private final String mMessage;
    private final com.google.common.collect.ImmutableList<UserListMetadata> mLists;
    private final int mNumListsInResponse;

    /**
     * The count is stored as given and is never derived from or checked against the size of lists.
     */
    public WatchlistsResponse(final String message,
                              final com.google.common.collect.ImmutableList<UserListMetadata> lists,
                              final int numListsInResponse) {
        mMessage = message;
        mLists = lists;
        mNumListsInResponse = numListsInResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public int getNumListsInResponse() {
        return mNumListsInResponse;
    }

    public ImmutableList<UserListMetadata> getLists() {
        return mLists;
    }
}
