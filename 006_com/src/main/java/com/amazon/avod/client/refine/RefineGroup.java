package com.amazon.avod.client.refine;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A RefineGroup is a titled group of {@link RefineItem}s shown as a group of an expandable list.
 */
public class RefineGroup {

    private final String mTitle;
    private final RefineGroup mParent;
    private final ImmutableList<RefineItem> mChildren;
    private final RefineTabModel.RefineTabItemClickListener mItemClickListener;
    private final boolean mIsMutuallyExclusive;


    /**
     * Returns an instance of a root RefineGroup with the specified
     * title, children, child click listener, and tab type.
     *
     * @param title the title of the group.
     * @param children the items of the group.
     * @param itemClickListener the listener called when an item is clicked.
     * @param refineTabType the tab type, which tells whether the items are mutually exclusive.
     */
    public RefineGroup(
            @Nonnull final String title,
            @Nonnull final ImmutableList<RefineItem> children,
            @Nonnull final RefineTabModel.RefineTabItemClickListener itemClickListener,
            @Nonnull final RefineTabModel.RefineTabType refineTabType) {
        this(title, null, children, itemClickListener, refineTabType);
    }

    public RefineGroup(
            @Nonnull final String title,
            @Nullable final RefineGroup parent,
            @Nonnull final ImmutableList<RefineItem> children,
            @Nonnull final RefineTabModel.RefineTabItemClickListener itemClickListener,
            @Nonnull final RefineTabModel.RefineTabType refineTabType) {
        mTitle = Preconditions.checkNotNull(title, "title");
        // A null parent marks a root group. The adapter draws root headers with the group layout
        // and indents the items of any group that has a parent.
        mParent = parent;
        mChildren = Preconditions.checkNotNull(children, "children");
        mItemClickListener = Preconditions.checkNotNull(itemClickListener, "itemClickListener");
        Preconditions.checkNotNull(refineTabType, "refineTabType");
        // Only the exclusivity flag is kept from the tab type.
        mIsMutuallyExclusive = refineTabType.isMutuallyExclusive();
    }

    @Nonnull
    public String getTitle() {
        return mTitle;
    }

    @Nullable
    public RefineGroup getParent() {
        return mParent;
    }

    @Nonnull
    public ImmutableList<RefineItem> getChildren() {
        return mChildren;
    }

    @Nonnull
    public RefineTabModel.RefineTabItemClickListener getItemClickListener() {
        return mItemClickListener;
    }

    public void onChildClicked(@Nonnull final RefineItem clickedChild) {

        /* Non exclusive items toggle; an exclusive item becomes the only checked one. */
        if (!mIsMutuallyExclusive) {
            // Non exclusive items flip between checked and unchecked on each click.
            clickedChild.setChecked(!clickedChild.isChecked());
        } else {
            // Clicking the already checked item of an exclusive group changes nothing, so a click
            // can never leave such a group with no item checked.
            if (!clickedChild.isChecked()) {
                // All items, the clicked one included, are cleared before it is checked. Reversing
                // the order would leave nothing checked.
                for (final RefineItem refineItem : mChildren) {
                    refineItem.setChecked(false);
                }
                clickedChild.setChecked(true);
            }
        }
    }

    public boolean isMutuallyExclusive() {
        return mIsMutuallyExclusive;
    }
}
