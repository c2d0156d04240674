package com.amazon.avod.core;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * Container that holds a list and additional metadata related to the position of the list in a
 * larger group of items. This is specifically meant to be used when a single service request
 * returns a page of results within a larger dataset.
 * Objects are immutable.
 *
 * @param <T> the object type that the container holds as a list.
 */
public class PaginatedListContainer<T> {
    /**
     * Marks an end index or size that is not known. It is also the lowest value the constructor
     * accepts, so anything below -1 is rejected.
     */
    public static final int UNKNOWN = -1;

    private final ImmutableList<T> mList;
    private final int mEndIndex;
    private final int mApproxSize;

    public PaginatedListContainer(final ImmutableList<T> list) {
        // The single-list form records both the end index and the approximate size as UNKNOWN.
        this(list, UNKNOWN, UNKNOWN);
    }

    /**
     * @param list list of items that the container will hold on to
     * @param endIndex end index of this list within a larger set
     * @param approxSize the approximate size of the larger list within which the given list
     *            exists
     */
    public PaginatedListContainer(final @Nonnull ImmutableList<T> list, final int endIndex, final int approxSize) {
        // The index checks run before the null check on list, so a bad index throws
        // IllegalArgumentException even when list is also null.
        Preconditions.checkArgument(endIndex >= UNKNOWN, "Undefined end index");
        Preconditions.checkArgument(approxSize >= UNKNOWN, "Undefined approximate size.");
        mList = Preconditions.checkNotNull(list, "Null List. Nothing to contain.");
        mEndIndex = endIndex;
        mApproxSize = approxSize;
    }

    /**
     * @return the end index of the contained list within a larger list; possibly {@link #UNKNOWN}
     */
    public int getEndIndex() {
        return mEndIndex;
    }

    /**
     * @return the approximate size of the larger dataset within which the contained list exists;
     *            possibly {@link #UNKNOWN}
     */
    public int getApproxSize() {
        return mApproxSize;
    }

    /**
     * @return the list of items contained within this dataset.
     */
    public @Nonnull ImmutableList<T> getList() {
        return mList;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mList, mEndIndex, mApproxSize);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof PaginatedListContainer)) {
            return false;
        }

        final PaginatedListContainer<?> other = (PaginatedListContainer<?>)obj;
        // Containers are equal only when the list contents and both metadata values all match. Any
        // two empty containers with UNKNOWN metadata compare equal.
        return (Objects.equal(mList,       other.getList())
             && Objects.equal(mEndIndex,   other.getEndIndex())
             && Objects.equal(mApproxSize, other.getApproxSize())
               );
    }

    /**
     * @return an empty container that can be safely passed around
     */
    public static <T> PaginatedListContainer<T> emptyContainer() {
        // Each call builds a new instance, but all of them compare equal under equals.
        return new PaginatedListContainer<T>(ImmutableList.<T>of());
    }
}
