package com.amazon.avod.core;

import android.os.Parcelable;

/**
 * A class for containing list of asins, endindex and
 * timestamp of a list of results that have been loaded into the item cache.
 *
 */
public interface ItemContainer<T extends Item> extends Iterable<T>, Parcelable {
    public int currentContainerSize();

    public int getEndIndex();

    /**
     * Indexes only the items held now, from 0 to currentContainerSize() - 1.
     */
    public Item getItemByIndex(final int mapIndex);

    public String getQuery();

    public long getTimestamp();

    /**
     * Distinct from currentContainerSize(), which counts only the items held now.
     */
    public int size();

}
