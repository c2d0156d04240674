package com.amazon.avod.util;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Set;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Concrete implementation of CollectionChangeManager that treats a collection as a Set.
 *
 * @param <T> Type of elements in the collection.
 */
@NotThreadSafe
public class SetChangeManager<T> implements CollectionChangeManager<T> {
    /**
     * Linked sets keep insertion order, so CommitResult and getCurrentItems list items in the
     * order they were added.
     */
    private final Set<T> mCurrentItems;
    private final Set<T> mPendingItemsToRemove;
    private final Set<T> mPendingItemsToAdd;

    public SetChangeManager() {
        mCurrentItems = Sets.newLinkedHashSet();
        mPendingItemsToRemove = Sets.newLinkedHashSet();
        mPendingItemsToAdd = Sets.newLinkedHashSet();
    }

    public static <T> SetChangeManager<T> newInstance() {
        return new SetChangeManager<T>();
    }

    @Override
    public void add(final T item) {
        // Adding an item already present only cancels a pending removal.
        if (!mCurrentItems.contains(item)) {
            mPendingItemsToAdd.add(item);
        }
        mPendingItemsToRemove.remove(item);
    }

    @Override
    public void remove(final T item) {
        // Removing an item still pending addition cancels it. Removing an absent item does
        // nothing.
        mPendingItemsToAdd.remove(item);
        if (mCurrentItems.contains(item)) {
            mPendingItemsToRemove.add(item);
        }
    }

    /**
     * Replace all elements in source collection with new set provided. Add and remove operations will be committed as result of this operation internally for collection
     * maintenance and a CommitResult will be returned.
     * 
     * @param newItems New set of elements for source collection.
     * @return CommitResult of operation.
     */
    public CommitResult<T> replaceAndCommit(final Set<T> newItems) {
        // Sets.difference returns live views over mCurrentItems, so they are copied into the
        // pending sets before commit changes mCurrentItems. Earlier pending changes are discarded.
        final Set<T> itemsToAdd = Sets.difference(newItems, mCurrentItems);
        final Set<T> itemsToRemove = Sets.difference(mCurrentItems, newItems);
        mPendingItemsToAdd.clear();
        mPendingItemsToAdd.addAll(itemsToAdd);
        mPendingItemsToRemove.clear();
        mPendingItemsToRemove.addAll(itemsToRemove);
        return commit();
    }

    @Override
    public CommitResult<T> commit() {
        // Copies are taken because the pending sets are cleared below.
        final Set<T> itemsRemoved = Sets.newLinkedHashSet(mPendingItemsToRemove);
        final Set<T> itemsAdded = Sets.newLinkedHashSet(mPendingItemsToAdd);

        // The pending sets never share an item, so the order of remove and add does not change the
        // result.
        mCurrentItems.removeAll(mPendingItemsToRemove);
        mCurrentItems.addAll(mPendingItemsToAdd);

        mPendingItemsToRemove.clear();
        mPendingItemsToAdd.clear();

        return new CommitResult<T>(itemsRemoved, itemsAdded);
    }

    @Override
    public ImmutableSet<T> getCurrentItems() {
        // Returns a snapshot; later changes are not reflected.
        return ImmutableSet.copyOf(mCurrentItems);
    }

    @Override
    public void clear() {
        mCurrentItems.clear();
        mPendingItemsToAdd.clear();
        mPendingItemsToRemove.clear();
    }
}
