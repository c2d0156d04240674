/*
 * Stand-in for the launcher content-management (carousel) API of another product, which this
 * build cannot have. It keeps in memory what the app publishes (library items, carousel entries,
 * syncs, registered callbacks) so that it can be inspected; nothing leaves the process.
 */
package com.amazon.kindle.cms.api;

import android.net.Uri;

/**
 * Library of "similar titles" tiles.
 */
public final class SimilarityItem {
    private static final Uri LIBRARY_URI = Uri.parse("content://cms/library/similarities");

    private SimilarityItem() {
    }

    public static Uri getLibraryUri() {
        return LIBRARY_URI;
    }
}
