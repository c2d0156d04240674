package com.amazon.avod.client.refine;

import com.google.common.collect.ImmutableList;

/**
 * The MutuallyExclusiveRefineTabModel implementation adds the functionality of {@link RefineTabModel}
 * to ensure that only one item is selected at a time. It uses an internal
 * {@link RefineTabItemClickListener} that unchecks the previously checked {@link RefineItem},
 * keeps track of the clicked one in {@code mCurrentlyCheckedRefineItem} and then forwards the
 * click to the given listener.
 */
public class MutuallyExclusiveRefineTabModel extends RefineTabModel {

    private RefineItem mCurrentlyCheckedRefineItem;
    private final RefineTabItemClickListener mDelegateClickListener;

    public MutuallyExclusiveRefineTabModel(
            final String refineTabGroupTitle,
            final ImmutableList<RefineItem> refineItems,
            final RefineTabItemClickListener refineTabItemClickListener,
            final RefineTabType refineTabType) {

        super(refineTabGroupTitle, refineItems, refineTabItemClickListener, refineTabType);

        // The first item is assumed to be checked at the start. An empty item list throws here.
        mCurrentlyCheckedRefineItem = refineItems.get(0);
        // This replaces the listener stored by the superclass. The field initializer has already
        // run after super() returned, so the internal listener is non-null here.
        mItemClickListener = mInternalItemClickListener;
        mDelegateClickListener = refineTabItemClickListener;
    }

    /*
     * Implement the internal RefineTabItemClickListener to first uncheck the RefineItem
     * that the MutuallyExclusiveRefineTabModel thought was checked before, cache the
     * clicked item, and then call the delegate click listener.
     */
    private final RefineTabItemClickListener mInternalItemClickListener =
            new RefineTabItemClickListener() {

        @Override
        public void onRefineTabItemClick(final RefineItem clickedItem) {
            // This unchecks before recording the new item. Clicking the recorded item again leaves
            // it unchecked, because this listener never checks the clicked item.
            mCurrentlyCheckedRefineItem.setChecked(false);
            mCurrentlyCheckedRefineItem = clickedItem;
            mDelegateClickListener.onRefineTabItemClick(clickedItem);
        }
    };
}
