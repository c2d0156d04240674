/*
 * Holds one toggleable filter item: string resource ids for its name and description, fixed at
 * construction, and a checked flag that callers read and set through the accessors.
 */
package com.amazon.avod.search;

/**
 * Class representing an extra item in the possible filters that the user can toggle.
 */
public class SearchFilterOptionalItem {
    public enum Type { PRIME, CAPTIONS }

    private final int mNameResId;
    private final int mDescriptionResId;
    /**
     * Starts false because the constructor leaves it unset, so a new item is unchecked until
     * setIsChecked(true) is called.
     */
    private boolean mIsChecked;

    public SearchFilterOptionalItem(final int nameResId, final int descriptionResId) {
        mNameResId = nameResId;
        mDescriptionResId = descriptionResId;
    }

    public int getNameResource() {
        return mNameResId;
    }

    public int getDescriptionResource() {
        return mDescriptionResId;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setIsChecked(final boolean checked) {
        mIsChecked = checked;
    }
}
