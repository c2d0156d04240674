/*
 * Holds one page of Items loaded for a query, together with its end index, timestamp and total
 * result count, and carries them across parcels. The convenience constructors fill unknown values
 * with -1 and pass everything to the five-argument constructor. writeToParcel and the Parcel
 * constructor must keep the same field order: query, timestamp, end index, total size, then the
 * items.
 */
package com.amazon.avod.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A class for containing list of asins, endindex and
 * timestamp of a list of results that have been loaded into the item cache.
 *
 */
public class ItemContainerImpl implements ItemContainer<Item> {

    private final String mQuery;
    private final int mEndIndex;
    private final int mTotalSize;
    private long mTimestamp;
    /**
     * Every constructor except the Parcel one replaces this empty list with the caller's list. The
     * Parcel constructor keeps it and fills it.
     */
    private List<Item> mItemList = new ArrayList<Item>();
    /**
     * Built with an empty immutable list, a null query, and -1 for end index, timestamp and total
     * size.
     */
    public static final ItemContainerImpl EMPTY_RESULT = new ItemContainerImpl();

    private ItemContainerImpl() {
        this(Collections.<Item> emptyList(), null, -1);
    }

    public ItemContainerImpl(final List<Item> itemList, final String query, final int endIndex, final long timestamp, final int totalSize) {
        mItemList = itemList;

        mQuery = query;
        mEndIndex = endIndex;
        mTimestamp = timestamp;
        mTotalSize = totalSize;
    }

    public ItemContainerImpl(final List<Item> itemList, final long timestamp) {
        this(itemList, null, -1, timestamp, -1);
    }

    public ItemContainerImpl(final List<Item> itemList, final String query, final int endIndex) {
        this(itemList, query, endIndex, -1, -1);
    }

    /**
     * Takes totalResults before endIndex, the reverse of the five-argument constructor's order, so
     * the two trade places when passed on. The timestamp is set to -1.
     */
    public ItemContainerImpl(final List<Item> itemList, final String query, final int totalResults, final int endIndex) {
        this(itemList, query, endIndex, -1, totalResults);
    }

    @Override
    public int currentContainerSize() {
        // Counts only the items held here, while size returns the total result count. For example,
        // 20 items loaded out of 100 results gives 20 here and 100 from size.
        return mItemList.size();
    }

    @Override
    public int getEndIndex() {
        return mEndIndex;
    }

    /**
     * Returns the contained item by index from the contained list.
     *
     * @param itemIndex The index of the item.
     * @return the item at the given index
     */
    @Override
    public Item getItemByIndex(final int itemIndex) {
        return mItemList.get(itemIndex);
    }

    @Override
    public String getQuery() {
        return mQuery;
    }

    @Override
    public long getTimestamp() {
        return mTimestamp;
    }

    @Override
    public Iterator<Item> iterator() {
        return Collections.unmodifiableCollection(mItemList).iterator();
    }

    @Override
    public int size() {
        // Is -1 when the container was built by a constructor that takes no total.
        return mTotalSize;
    }

    @Override
    public String toString() {
        return mItemList == null ? "empty" : String.format("%d items: %s", mItemList.size(), TextUtils.join(", ", mItemList));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(mQuery);
        out.writeLong(mTimestamp);
        out.writeInt(mEndIndex);
        out.writeInt(mTotalSize);
        out.writeTypedList(mItemList);
    }

    public static final Parcelable.Creator<ItemContainer<Item>> CREATOR = new Parcelable.Creator<ItemContainer<Item>>() {

        @Override
        public ItemContainer<Item> createFromParcel(final Parcel in) {
            return new ItemContainerImpl(in);
        }

        @Override
        public ItemContainer<Item>[] newArray(final int size) {
            return new ItemContainerImpl[size];
        }
    };

    private ItemContainerImpl(final Parcel in) {
        mQuery = in.readString();
        mTimestamp = in.readLong();
        mEndIndex = in.readInt();
        mTotalSize = in.readInt();
        final List<Item> itemsList = new ArrayList<Item>();
        in.readTypedList(itemsList, Item.CREATOR);
        mItemList.addAll(itemsList);

    }

}
