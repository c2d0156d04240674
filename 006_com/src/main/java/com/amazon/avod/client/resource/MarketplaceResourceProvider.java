/*
 * Maps a string resource id key to a marketplace-specific resource id held in an int-to-int
 * SparseIntArray, falling back to the key itself when there is no entry.
 */
package com.amazon.avod.client.resource;

import android.util.SparseIntArray;

import javax.inject.Inject;

/**
 * Provides marketplace-specific resources.
 */
public class MarketplaceResourceProvider {
    private final SparseIntArray mStringResourceIdMap;

    @Inject
    public MarketplaceResourceProvider() {
        mStringResourceIdMap = new SparseIntArray();
    }

    /**
     * To get marketplace-specific string resource.
     *
     * @param stringResourceIdKey is an integer unique to each string resource
     * @return the mapped resource id, or {@code stringResourceIdKey} itself when no mapping exists
     */
    public int getStringResourceId(final int stringResourceIdKey) {
        // The key doubles as the default value, so a key with no entry, such as 7, comes back as 7
        // unchanged.
        return mStringResourceIdMap.get(stringResourceIdKey, stringResourceIdKey);
    }
}
