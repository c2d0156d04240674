package com.amazon.avod.util;

import java.util.Collection;
import java.util.Set;

/**
 * Calculates added and removed items from a collection between commit requests.
 */
public interface CollectionChangeManager<T> {

    /**
     * Gets the current collection
     */
    public Collection<T> getCurrentItems();

    /**
     * Adds the item to the collection
     * @param item the item to add to the collection
     */
    public void add(final T item);

    /**
     * Removes the item from the collection
     * @param item the item to remove from the collection
     */
    public void remove(final T item);

    /**
     * Clears the collection.
     */
    public void clear();

    /**
     * Computes the set of added and removed items since the last commit.
     * @return A diff of items added and removed from the collection
     */
    public CommitResult<T> commit();
    
    /**
     * Base commit result that just tracks additions and removals
     */
    public class CommitResult<T> {
        /**
         * The sets are stored as passed, with no copy and no null check. Later changes to them
         * show through the getters, and a null set makes hasDataSetChanged throw
         * NullPointerException.
         */
        private final Set<T> mItemsRemoved;
        private final Set<T> mItemsAdded;

        protected CommitResult(final Set<T> itemsRemoved, final Set<T> itemsAdded) {
            mItemsRemoved = itemsRemoved;
            mItemsAdded = itemsAdded;
        }

        public Set<T> getRemovedItems() {
            return mItemsRemoved;
        }

        public Set<T> getAddedItems() {
            return mItemsAdded;
        }

        /**
         * Returns true if the set of items has changed as a result of the commit.
         * @return true if the set of items has changed as a result of the commit
         */
        public boolean hasDataSetChanged() {
            // True when at least one item was added or removed. Two empty sets mean there is no
            // change.
            return !mItemsAdded.isEmpty() || !mItemsRemoved.isEmpty();
        }
    }
    
    /**
     * Commit result that includes information about whether or not there was any order change to sorted items
     */
    public class OrderedCommitResult<T> extends CommitResult<T> {
        private final boolean mItemsChangedOrder;

        public OrderedCommitResult(final Set<T> itemsRemoved, final Set<T> itemsAdded, final boolean itemsChangedOrder) {
            // An order change alone counts as a data set change, even when both sets are empty.
            super(itemsRemoved, itemsAdded);

            mItemsChangedOrder = itemsChangedOrder;
        }

        /**
         * Checks whether or not the items changed positions in the collection since last commit (for Ordered Collections)
         * @return true if the items changed positions from last commit
         */
        public boolean hasItemsChangedOrder() {
            return mItemsChangedOrder;
        }

        /**
         * Returns true if the data set has changed since last commit (for Ordered Collections)
         */
        @Override
        public boolean hasDataSetChanged() {
            // In addition to additions and removals, the data set changes if items change order in an ordered collection
            return super.hasDataSetChanged() || mItemsChangedOrder;
        }
    }
}
