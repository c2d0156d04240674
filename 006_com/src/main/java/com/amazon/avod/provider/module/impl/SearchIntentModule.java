package com.amazon.avod.provider.module.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amazon.avod.client.activity.SearchListActivity;
import com.amazon.avod.provider.SearchProvider;
import com.amazon.avod.sdk.AivCommands;
import com.amazon.avod.sdk.intent.IntentColumn;
import com.amazon.avod.util.ActivityIntentBuilder;

/**
 * This {@link IntentModule} provides intents for the {@code content://.../search/<query>} path: the
 * last path segment is the text to search for, e.g.
 *
 * <pre>
 * Cursor results = getContentResolver().query(
 *     Uri.parse("content://com.amazon.avod.intent/search/<query>?prefix=<prefix>"),
 *     { "performSearch" });
 * </pre>
 *
 * The optional "prefix" query parameter is handed on as the search prefix.
 */
public class SearchIntentModule extends IntentModule {

    /**
     * Only search URIs reach this module. The query is read as the last path segment.
     */
    public static final String PATH = "search/*";

    @Override
    protected IntentColumn[] getIntentColumns() {
        return SearchIntentColumn.values();
    }

    private enum SearchIntentColumn implements IntentColumn {
        /**
         * Opens the search results for the query.
         */
        PERFORM_SEARCH {
            @Override
            public String columnName() {
                return AivCommands.PERFORM_SEARCH;
            }

            @Override
            public Intent build(final Context context, final Uri uri) {
                final Intent intent = ActivityIntentBuilder.newBuilder()
                        .withAction(Intent.ACTION_VIEW)
                        .withSearchQuery(uri.getLastPathSegment())
                        .withSearchQueryPrefix(uri.getQueryParameter("prefix"))
                        .build();
                intent.setData(SearchProvider.CONTENT_URI);
                intent.setClass(context, SearchListActivity.class);
                return intent;
            }
        }
    }
}
