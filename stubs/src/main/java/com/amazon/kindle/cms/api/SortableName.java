/*
 * Stand-in for the launcher content-management (carousel) API of another product, which this
 * build cannot have. It keeps in memory what the app publishes (library items, carousel entries,
 * syncs, registered callbacks) so that it can be inspected; nothing leaves the process.
 */
package com.amazon.kindle.cms.api;

/**
 * A display name with the key it sorts by.
 */
public final class SortableName {
    private final String mName;
    private final String mSortKey;
    private final String mLanguageTag;

    public SortableName(final String name, final String sortKey) {
        this(name, sortKey, null);
    }

    public SortableName(final String name, final String sortKey, final String languageTag) {
        mName = name;
        mSortKey = sortKey;
        mLanguageTag = languageTag;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return mName + " (" + mSortKey + (mLanguageTag == null ? "" : ", " + mLanguageTag) + ")";
    }
}
