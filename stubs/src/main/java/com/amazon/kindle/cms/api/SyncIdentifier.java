/*
 * Stand-in for the launcher content-management (carousel) API of another product, which this
 * build cannot have. It keeps in memory what the app publishes (library items, carousel entries,
 * syncs, registered callbacks) so that it can be inspected; nothing leaves the process.
 */
package com.amazon.kindle.cms.api;

/**
 * Identifies the publisher of a store item.
 */
public final class SyncIdentifier {
    private final String mSource;
    private final String mOwner;
    private final String mType;

    public SyncIdentifier(final String source, final String owner, final String type) {
        mSource = source;
        mOwner = owner;
        mType = type;
    }

    @Override
    public String toString() {
        return mSource + "/" + mOwner + "/" + mType;
    }
}
