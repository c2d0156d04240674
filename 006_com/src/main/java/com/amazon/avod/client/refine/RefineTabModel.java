package com.amazon.avod.client.refine;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * Model of a tab in the refine menu. This contains all the necessary run-time Refine tab
 * descriptors.
 */
public class RefineTabModel {
    /**
     * Callback to be invoked when an item in the RefineTabModel is invoked.
     */
    public interface RefineTabItemClickListener {

        /**
         * Invoked when an {@link RefineItem} has been clicked.
         *
         * @param refineItem RefineItem that was clicked
         */
        void onRefineTabItemClick(RefineItem refineItem);
    }

    /**
     * Enum representing tab types.
     */
    public enum RefineTabType {
        /**
         * The exclusivity flag is fixed per constant. TREE and MUTUALLY_EXCLUSIVE_LIST report
         * true; MULTIPLE_SELECTION_LIST reports false.
         */
        TREE(true),
        MULTIPLE_SELECTION_LIST(false),
        MUTUALLY_EXCLUSIVE_LIST(true);

        private final boolean mIsMutuallyExclusive;

        /**
         * @param isMutuallyExclusive Whether or not the items contained in this tab represent
         *                            categories that do not overlap.
         */
        private RefineTabType(final boolean isMutuallyExclusive) {
            mIsMutuallyExclusive = isMutuallyExclusive;
        }

        /**
         * Whether or not the items contained in this tab represent categories that do not overlap
         *
         * @return true if no more than one item can be checked at any given time
         */
        public boolean isMutuallyExclusive() {
            return mIsMutuallyExclusive;
        }
    }

    private final String mTitle;
    private final RefineTabType mType;
    /**
     * The list itself is immutable, but each item's checked state can still change through
     * setChecked.
     */
    protected final ImmutableList<RefineItem> mRefineItems;
    /**
     * Not final, so subclasses may replace it. The constructor still requires a non-null initial
     * listener.
     */
    protected RefineTabItemClickListener mItemClickListener;

    /**
     * Constructor.
     *
     * @param title Title of this Tab
     * @param refineItems Items contained in this Tab
     * @param itemClickListener Callback to be invoked when an item of the {@link RefineTabModel} is
     *      clicked
     * @param type RefineTabType of this tab
     */
    public RefineTabModel(final String title,
                          final ImmutableList<RefineItem> refineItems,
                          final RefineTabItemClickListener itemClickListener,
                          final RefineTabType type) {

        // All four arguments are required, so a null value fails here at construction rather than
        // later in the menu.
        mTitle = Preconditions.checkNotNull(title);
        mRefineItems = Preconditions.checkNotNull(refineItems);
        mItemClickListener = Preconditions.checkNotNull(itemClickListener);
        mType = Preconditions.checkNotNull(type);
    }

    /**
     *
     * @return the title of the tab
     */
    @Nonnull
    public String getTitle() {
        return mTitle;
    }

    /**
     *
     * @return The actual items containing other items or data
     */
    @Nonnull
    public ImmutableList<RefineItem> getRefineItems() {
        return mRefineItems;
    }

    /**
     *
     * @return the {@link RefineTabItemClickListener} attached to this tab
     */
    @Nonnull
    public RefineTabItemClickListener getItemClickListener() {
        return mItemClickListener;
    }

    /**
     *
     * @return the {@link RefineTabType} of the tab
     */
    @Nonnull
    public RefineTabType getRefineTabType() {
        return mType;
    }

    /**
     * @return all the RefineItems where isChecked() == true
     */
    @Nonnull
    public ImmutableList<RefineItem> getCheckedItems() {
        // Only top-level items are scanned. Checked descendants reachable through getChildren are
        // not included.
        final ImmutableList.Builder<RefineItem> checked = ImmutableList.builder();

        for (final RefineItem item : mRefineItems) {
            if (item.isChecked()) {
                checked.add(item);
            }
        }
        return checked.build();
    }

    /**
     * Resets all checked items to false.
     */
    public void clear() {
        // Only top-level items are unchecked. Their children keep whatever state they had.
        for (final RefineItem item : mRefineItems) {
            item.setChecked(false);
        }
    }

    /**
     * True only when there are no top-level items. RefineMenuModel uses this to filter tabs.
     */
    public boolean isEmpty() {
        return mRefineItems.isEmpty();
    }
}
