package com.amazon.avod.client.refine;

import com.google.common.collect.ImmutableList;

/**
 * The MutuallyExclusiveRefineItem class represents a {@link RefineItem} that cannot be
 * checked unless it's sibling RefineItems are unchecked. Therefore with this class in particular,
 * two or more siblings cannot be checked, only one may be checked at a time, but it is ok to have
 * no siblings checked.
 */
public class MutuallyExclusiveRefineItem extends RefineItem {

    protected MutuallyExclusiveRefineItem(
            final String title,
            final RefineItem parent,
            final ImmutableList<RefineItem> children,
            final Object data,
            final int customLayoutId,
            final RefineItemChangeListener changeListener,
            final boolean isCheckable,
            final boolean isChecked) {
        super(title,
                parent,
                children,
                data,
                customLayoutId,
                changeListener,
                isCheckable,
                isChecked);
    }

    /**
     * This implementation of {@link RefineItem} ensures that at most one of the siblings is
     * checked. It does this by overriding the super class' implementation of
     * {@code #setChecked(boolean)} and unchecking all of the parent's children, including
     * itself, before checking this item.
     *
     * @param isChecked whether or not to check this menu item.
     */
    @Override
    public void setChecked(final boolean isChecked) {
        // Siblings are found through the parent, so an item with no parent changes only its own
        // state. Unchecking never touches siblings, which is why having none checked is allowed.
        if (isChecked && null != mParent) {
            for (final RefineItem sibling : mParent.getChildren()) {
                // This loop includes this item itself. Passing false never enters the loop, so the
                // nested calls do not recurse.
                sibling.setChecked(false);
            }
        }
        // This sets the field directly rather than calling super, so this override is not
        // re-entered.
        mIsChecked = isChecked;
    }
}
