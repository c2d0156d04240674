package com.amazon.avod.provider;

import android.app.SearchManager;
import android.database.MatrixCursor;
import android.provider.BaseColumns;

import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

/**
 * Cursor class for delivering search suggestions without duplicates.
 * Each row has three fields: id, text and intent data.
 */
public class SearchSuggestionsCursor extends MatrixCursor {

    /**
     * _ID, display text and intent data, in that order; every row added must match it.
     */
    private static final String[] COLUMNS = new String[]{BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_INTENT_DATA };
    /**
     * Holds every text already added, so duplicates are caught without scanning the cursor.
     */
    private final Set<String> mSuggestionsSet;

    /**
     * Initialize the cursor with a suggestion list
     */
    public SearchSuggestionsCursor(final List<String> suggestionList) {
        super(COLUMNS);
        this.mSuggestionsSet = Sets.newHashSet();
        // Runs through the same duplicate filter as later merges; a null list gives an empty
        // cursor.
        mergeSuggestions(suggestionList);
    }

    /**
     * Adds the suggestions that are not yet in the cursor.
     */
    public void mergeSuggestions(final List<String> suggestionList) {
        // A null list adds nothing.
        if (null != suggestionList) {
            for (String suggestion : suggestionList) {
                // exclude duplicates.
                if (!mSuggestionsSet.contains(suggestion)) {
                    // note that we use suggestion the text as the intent data providing the client with
                    // access to the search terms when search suggestion is clicked through the global search dialog.
                    this.addRow(new Object[]{getCount(), suggestion, suggestion});
                    mSuggestionsSet.add(suggestion);
                }
            }
        }
    }

}
