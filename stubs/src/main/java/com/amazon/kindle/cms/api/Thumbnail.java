/*
 * Stand-in for the launcher content-management (carousel) API of another product, which this
 * build cannot have. It keeps in memory what the app publishes (library items, carousel entries,
 * syncs, registered callbacks) so that it can be inspected; nothing leaves the process.
 */
package com.amazon.kindle.cms.api;

/**
 * Image paths of a library item.
 */
public final class Thumbnail {
    private final String mLarge;
    private final String mSmall;
    private final String mExplore;

    public Thumbnail(final String large, final String small, final String explore) {
        mLarge = large;
        mSmall = small;
        mExplore = explore;
    }

    String getLarge() {
        return mLarge;
    }

    String getSmall() {
        return mSmall;
    }

    String getExplore() {
        return mExplore;
    }
}
