/*
 * Records past search queries through the Android recent suggestions framework, registering its
 * authority and DATABASE_MODE_QUERIES mode in the constructor.
 */
package com.amazon.avod.provider;

import android.content.SearchRecentSuggestionsProvider;
import android.net.Uri;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Content provider for storing and retrieving search history.
 */
@NotThreadSafe
public class SearchHistoryProvider extends SearchRecentSuggestionsProvider {

    public static final String AUTHORITY = "com.amazon.avod.searchhistory";
    /**
     * Evaluated once during class initialization, so
     * BaseContentProvider.killWhenRunningInBackground() runs when this class first loads.
     */
    private static final boolean SHOULD_LIVE = BaseContentProvider.killWhenRunningInBackground();
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/search_suggest_query");
    public static final int MODE = DATABASE_MODE_QUERIES;

    public SearchHistoryProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
