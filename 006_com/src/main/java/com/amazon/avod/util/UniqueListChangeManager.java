package com.amazon.avod.util;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A {@link CollectionChangeManager} that treats the collection as an ordered list without
 * duplicates, and tells on each commit whether the kept items changed order too.
 *
 * @param <T> Type of elements in the collection.
 */
@NotThreadSafe
public class UniqueListChangeManager<T> implements CollectionChangeManager<T> {
    private final LinkedHashSet<T> mCurrentItems = Sets.newLinkedHashSet();
    private final LinkedHashSet<T> mPendingItems = Sets.newLinkedHashSet();
    private boolean mHasPendingChanges = false;

    public static <T> UniqueListChangeManager<T> newInstance() {
        return new UniqueListChangeManager<T>();
    }

    @Override
    public ImmutableList<T> getCurrentItems() {
        return ImmutableList.copyOf(mCurrentItems);
    }

    @Override
    public void add(final T item) {
        startPending();
        mPendingItems.add(item);
    }

    @Override
    public void remove(final T item) {
        startPending();
        mPendingItems.remove(item);
    }

    @Override
    public void clear() {
        mCurrentItems.clear();
        mPendingItems.clear();
        mHasPendingChanges = false;
    }

    /**
     * Replaces the list with the given items (a repeated item is kept once, at its first place)
     * and commits.
     *
     * @param newItems the new list
     * @return what changed
     */
    @Nonnull
    public OrderedCommitResult<T> replaceAndCommit(@Nonnull final List<T> newItems) {
        mPendingItems.clear();
        mPendingItems.addAll(newItems);
        mHasPendingChanges = true;
        return commit();
    }

    @Override
    public OrderedCommitResult<T> commit() {
        if (!mHasPendingChanges) {
            return new OrderedCommitResult<T>(Sets.<T>newLinkedHashSet(), Sets.<T>newLinkedHashSet(), false);
        }
        final Set<T> removed = Sets.newLinkedHashSet(Sets.difference(mCurrentItems, mPendingItems));
        final Set<T> added = Sets.newLinkedHashSet(Sets.difference(mPendingItems, mCurrentItems));

        // Compare the order of the items present both before and after.
        final List<T> keptBefore = Lists.newArrayList(mCurrentItems);
        keptBefore.removeAll(removed);
        final List<T> keptAfter = Lists.newArrayList(mPendingItems);
        keptAfter.removeAll(added);
        final boolean orderChanged = !keptBefore.equals(keptAfter);

        mCurrentItems.clear();
        mCurrentItems.addAll(mPendingItems);
        mHasPendingChanges = false;
        return new OrderedCommitResult<T>(removed, added, orderChanged);
    }

    private void startPending() {
        if (!mHasPendingChanges) {
            mPendingItems.clear();
            mPendingItems.addAll(mCurrentItems);
            mHasPendingChanges = true;
        }
    }
}
