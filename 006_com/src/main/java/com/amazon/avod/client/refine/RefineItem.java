/*
 * Models one node in a tree of refine filter options, with a title, optional children, arbitrary
 * data, and checkable and checked flags. Items are built bottom-up through the Builder, and the
 * constructor points each child's parent at the new item, so children must exist before their
 * parent. Because the item is a CharSequence backed by its title, it can be used wherever text is
 * expected. Only the parent and checked state change after construction.
 */
package com.amazon.avod.client.refine;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * RefineItem represents the lowest level construct within the refine filter.
 * It encapsulates a filter option of the refine filter.
 */
public class RefineItem implements CharSequence {
    private final String           mTitle;
    /**
     * Not final because the parent is set after this item is built, when its parent's constructor
     * runs.
     */
    protected RefineItem mParent;
    private final ImmutableList<RefineItem> mChildren;
    private final Object                    mData;
    private final int                       mCustomLayoutId;
    private final RefineItemChangeListener  mChangeListener;
    private final boolean                   mIsCheckable;
    /**
     * Protected so that subclasses overriding setChecked can write it directly.
     */
    protected boolean                 mIsChecked;


    /**
     * This enum denotes the two possible event types that a RefineItem
     * can receive.
     */
    public static enum RefineItemEvent {
        SELECT,
        /** The item was checked. */
        CHECK
    }

    /** This interface defines the behavior of a RefineItem change listener. */
    public interface RefineItemChangeListener {

        /**
         * This method is called back for a {@code RefineItem}
         * whenever it is clicked or checked.
         *
         * @param refineItemEvent the refine item event that occurred
         * @param refineItem      the RefineItem instance called back
         */
        public void onRefineItemEvent(final RefineItemEvent refineItemEvent,
                                      final RefineItem refineItem);
    }

    public static class Builder {
        private String mTitle;
        private RefineItem mParent;
        private ImmutableList<RefineItem> mChildren = null;
        private Object mData;
        private int mCustomLayoutId;
        private RefineItemChangeListener mChangeListener;
        private boolean mIsCheckable;
        private boolean mIsChecked;

        /**
         * Private, so builders can only be obtained through newBuilder.
         */
        private Builder() {}

        public Builder setTitle(final String title) {
            mTitle = title;
            return this;
        }

        public Builder setParent(final RefineItem parent) {
            mParent = parent;
            return this;
        }

        public Builder setChildren(final ImmutableList<RefineItem> children) {
            mChildren = children;
            return this;
        }

        public Builder setData(final Object data) {
            mData = data;
            return this;
        }

        public Builder setCustomLayoutId(final int customLayoutId) {
            mCustomLayoutId = customLayoutId;
            return this;
        }

        public Builder setMenuItemUpdateListener(final RefineItemChangeListener changeListener) {
            mChangeListener = changeListener;
            return this;
        }

        public Builder setIsCheckable(final boolean isCheckable) {
            mIsCheckable = isCheckable;
            return this;
        }

        public Builder setIsChecked(final boolean isChecked) {
            mIsChecked = isChecked;
            return this;
        }

        public RefineItem build() {
            // Unset children become an empty list because the constructor rejects null. Other
            // unset fields keep Java defaults, such as 0 for the layout id and false for both
            // flags, while a missing title makes the constructor throw.
            if (null == mChildren) {
                mChildren = ImmutableList.of();
            }


            return new RefineItem(
                    mTitle,
                    mParent,
                    mChildren,
                    mData,
                    mCustomLayoutId,
                    mChangeListener,
                    mIsCheckable,
                    mIsChecked);
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    protected RefineItem(final String title,
                         final RefineItem parent,
                         final ImmutableList<RefineItem> children,
                         final Object data,
                         final int customLayoutId,
                         final RefineItemChangeListener changeListener,
                         final boolean isCheckable,
                         final boolean isChecked) {
        mTitle = Preconditions.checkNotNull(title, "A RefineItem's title cannot be null");
        mParent = parent;
        mChildren = Preconditions
                        .checkNotNull(children,
                                      "A RefineItem's children cannot be null");

        // Each child's parent is overwritten with this item. Any parent given to a child's builder
        // is replaced, and a child shared by two parents points at whichever was built last.
        for (final RefineItem childItem : children) {
            childItem.setParent(this);
        }

        mData = data;
        mCustomLayoutId = customLayoutId;
        mChangeListener = changeListener;
        mIsCheckable = isCheckable;
        mIsChecked = isChecked;
    }

    @Nonnull
    public String getTitle() {
        return mTitle;
    }

    @Nullable
    public RefineItem getParent() {
        return mParent;
    }

    /**
     * Public so that a parent's constructor can attach its children. It does not add this item to
     * the parent's children list.
     */
    public void setParent(final RefineItem parent) {
        mParent = parent;
    }

    @Nonnull
    public ImmutableList<RefineItem> getChildren() {
        return mChildren;
    }

    @Nullable
    public Object getData() {
        return mData;
    }

    public int getCustomLayoutId() {
        return mCustomLayoutId;
    }

    @Nullable
    public RefineItemChangeListener getChangeListener() {
        return mChangeListener;
    }

    public boolean isCheckable() {
        return mIsCheckable;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    /**
     * Checks the {@code RefineItem} with the specified value.
     *
     * Overridable setter for the mIsChecked member.
     *
     * @param isChecked a {@code boolean} identifying the new checked state.
     */
    public void setChecked(final boolean isChecked) {
        // The base version only stores the flag; it does not notify the change listener and does
        // not touch siblings or children.
        mIsChecked = isChecked;
    }

    @Override
    public String toString() {
        return mTitle;
    }

    /**
     * These CharSequence methods forward to the title, so String rules apply. For the title
     * "Drama", length is 5, charAt(0) is 'D' and subSequence(1, 3) is "ra"; an index out of range
     * throws from the String.
     */
    @Override
    public char charAt(final int index) {
        return mTitle.charAt(index);
    }

    @Override
    public int length() {
        return mTitle.length();
    }

    @Override
    public CharSequence subSequence(final int start, final int end) {
        return mTitle.subSequence(start, end);
    }
}
