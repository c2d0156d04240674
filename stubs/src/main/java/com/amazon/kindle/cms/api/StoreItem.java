/*
 * Stand-in for the launcher content-management (carousel) API of another product, which this
 * build cannot have. It keeps in memory what the app publishes (library items, carousel entries,
 * syncs, registered callbacks) so that it can be inspected; nothing leaves the process.
 */
package com.amazon.kindle.cms.api;

import android.net.Uri;

/**
 * Library of store tiles. The stand-in has no constructor for them; the app checks for one
 * before it publishes a store tile.
 */
public final class StoreItem {
    private static final Uri LIBRARY_URI = Uri.parse("content://cms/library/store");

    private StoreItem() {
    }

    public static Uri getLibraryUri() {
        return LIBRARY_URI;
    }
}
