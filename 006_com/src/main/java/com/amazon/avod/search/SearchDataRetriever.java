package com.amazon.avod.search;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.ClickstreamConstants;
import com.amazon.avod.clickstream.DeviceOrientation;
import com.amazon.avod.clickstream.api.A9SearchData;
import com.amazon.avod.clickstream.ref.RefMarkerStringFormatter;
import com.amazon.avod.perf.ActivityMarkers;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.provider.SearchHistoryProvider;
import com.amazon.avod.service.GetSearchSuggestionsServiceClient;
import com.amazon.avod.util.ActivityIntentBuilder;
import com.amazon.avod.util.ActivityUtils;
import com.amazon.avod.util.DLog;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class is responsible for suggestion logic, history logic and fetching search suggestions.
 *
 */
public class SearchDataRetriever {
    /**
     * With fewer than 2 characters only local history is consulted. For example, "a" returns
     * history only, while "ab" also queries the remote service.
     */
    private static final int MIN_CHARS_REQUIRED_FOR_REMOTE_SEARCH = 2;

    private final Context mContext;

    private final GetSearchSuggestionsServiceClient mGetSearchSuggestionsServiceClient;
    private final SearchConfig mSearchConfig;

    private final SearchPageContentFetcher mSearchPageContentFetcher;

    /**
     * The config and content fetcher are process-wide singletons, so every retriever shares one
     * result cache.
     */
    public SearchDataRetriever(@Nonnull final Context context) {
        mContext = context;
        mGetSearchSuggestionsServiceClient = new GetSearchSuggestionsServiceClient();
        mSearchConfig = SearchConfig.getInstance();
        mSearchPageContentFetcher = SearchPageContentFetcher.getInstance();
    }

    /**
     * Submits a search with the request parameters and launches the SearchListActivity.
     *
     * @param typedQueryText The text of the query entered into the search widget.
     * @param selectedSuggestionText The text of the suggestion the user selected; may be null to perform no suggestion search.
     * @param suggestionRefMarkerPosition The position of the selected suggestion; used in refmarker construction.
     */
    public void submitSearchText(@Nonnull final String typedQueryText, @Nullable final String selectedSuggestionText, int suggestionRefMarkerPosition) {
        final String refMarker;
        final String searchQuery;
        final String searchQueryPrefix;
        if (selectedSuggestionText == null) {
            // Without a selected suggestion, the query is the full text entry with no appended prefix.
            searchQuery = typedQueryText;
            searchQueryPrefix = ClickstreamConstants.Placeholders.NO_SEARCH_PREFIX;
            refMarker = mContext.getString(R.string.ref_navbar_search_box_manual_search);
        } else {
            // When a suggestion is picked, the typed text is sent as the prefix and the suggestion
            // becomes the query. The refmarker embeds the suggestion's position, for example 3.
            searchQueryPrefix = typedQueryText;
            searchQuery = selectedSuggestionText;
            final RefMarkerStringFormatter refMarkerStringFormatter =
                    new RefMarkerStringFormatter(mContext.getString(R.string.ref_fmt_navbar_search_box_suggestion));
            refMarker = refMarkerStringFormatter.apply(String.valueOf(suggestionRefMarkerPosition));
        }
        final Intent intentToLaunch = ActivityIntentBuilder.newBuilder().withRefMarker(refMarker)
                .withSearchQuery(searchQuery).withSearchQueryPrefix(searchQueryPrefix).build();

        ActivityUtils.startSearchListActivity(mContext, intentToLaunch);
    }

    /**
     * Fetches a set of suggestions for the search criteria, including both previous search history entries and results from the remote suggestions service.
     *
     * This API is potentially blocking and should not be called on the UI thread.
     * @param userTypedText the text the user typed in the search box
     * @return A list of suggestion strings, never null. May be empty.
     */
    @Nonnull
    public List<String> getSuggestions(@Nullable final String userTypedText) {
        // A null userTypedText still queries history, with a null argument, but skips the remote
        // call. Text that appears both in history and in the remote list keeps its history
        // position, because the set ignores the later duplicate.
        Profiler.trigger(ActivityMarkers.SEARCHSUGGESTION_ONREQUEST);
        // Construct the merged set of results. LinkedHashSet is appropriate - keeps the local history results before the remote suggestion results.
        final Set<String> results = Sets.newLinkedHashSet();
        DLog.dev("Suggestion arg ", userTypedText);

        //Build the history query.
        final List<String> localSearchResults = getLocalSearchRequests(userTypedText);
        results.addAll(localSearchResults);

        // Only fetch remote suggestions if we have a minimum number of characters
        final boolean fetchRemoteSuggestions = (userTypedText != null) && (userTypedText.length() >= MIN_CHARS_REQUIRED_FOR_REMOTE_SEARCH);
        if (fetchRemoteSuggestions) {
            final List<String> suggestions = mGetSearchSuggestionsServiceClient.getSearchSuggestions(userTypedText);
            // Eliminate the user's exact search if it happens to be first on the list of suggestions
            if (!suggestions.isEmpty()) {
                // Only index 0 is checked, and only for an exact, case-sensitive match. remove(0)
                // changes the list the client returned, so that list must be modifiable.
                if (suggestions.get(0).equals(userTypedText)) {
                    suggestions.remove(0);
                }
            }
            results.addAll(suggestions); // add all after any filtering
        }

        // Return an immutable, stable-ordered list to the caller
        final List<String> resultsList = ImmutableList.copyOf(results);

        // Kick off pre-fetch
        prefetchSearchResults(userTypedText, resultsList);
        Profiler.trigger(ActivityMarkers.SEARCHSUGGESTION_ONLOADED);
        return resultsList;
    }

    /**
     * Fetch any history suggestions that match a search text.
     *
     * @param searchText - string to search for in previous history, may be null.
     * @return List of matching history items.
     */
    private List<String> getLocalSearchRequests(@Nullable final String searchText) {
        // ImmutableList seems to be the wrong class for a block to fill in, but we need a stable
        // list (preserve original order) which returns the proper type, so making this a normal one.
        List<String> localSearchRequests = Lists.newArrayList();

        // The selection is a single placeholder bound to searchText. SearchHistoryProvider decides
        // how it is matched.
        final String queryText = " ?";
        final String[] queryParameter = { searchText };

        Cursor cursorHistory = null;

        try {
            cursorHistory =
                mContext.getContentResolver().query(SearchHistoryProvider.CONTENT_URI, null, queryText, queryParameter, null);
            // With no cursor, the result is an empty list rather than an error.
            if (cursorHistory == null) {
                return localSearchRequests;
            }

            // Iterate through all of the history items returned
            final int suggestColumnID = cursorHistory.getColumnIndex("suggest_text_1");
            // If the cursor lacks the "suggest_text_1" column, no rows are read and the list stays
            // empty.
            if (suggestColumnID != -1) {
                while (cursorHistory.moveToNext()) {
                    final String suggestion = cursorHistory.getString(suggestColumnID);
                    localSearchRequests.add(suggestion);
                }
            }
        } finally {
            // Closed in finally, so the cursor is released even when reading a row throws.
            if (null != cursorHistory) {
                cursorHistory.close();
            }
        }

        return localSearchRequests;
    }

    /**
     * Start prefetching search results for the first suggestion.
     * @param searchText The text searched for.
     * @param suggestions Suggestions we found based on search text.
     */
    private void prefetchSearchResults(@Nullable final String searchText, @Nonnull  final List<String> suggestions) {
        // The first merged entry may come from local history, not from the remote service.
        if (mSearchConfig.shouldPrefetchFirstSuggestion() && !suggestions.isEmpty()) {
            final String firstSuggestion = suggestions.get(0);

            // if first suggestion is not empty, we organize the fetching request and a9string here
            if (!Strings.isNullOrEmpty(firstSuggestion)) {
                // The prefetch always uses start 0, 20 results and no filters, and it does not use
                // the configured page size. FetchRequest equality compares these values, so the
                // prefetch serves only a later fetch that uses the same ones.
                final SearchPageContentFetcher.FetchRequest prefetchRequest = new SearchPageContentFetcher.FetchRequest(
                        firstSuggestion,
                        0,
                        20,
                        ImmutableMap.<String, String>of(),
                        createA9String(searchText, 0));
                mSearchPageContentFetcher.prefetchContent(prefetchRequest);
            }
        }
    }

    /**
     * Create a A9 string based on search text and index of first suggestion.
     * @param searchText The text searched for.
     * @param firstSuggestionIndex The index of the first suggestion in all the search suggestions.
     * @return The a9 string.
     */
    private String createA9String(@Nullable final String searchText, final int firstSuggestionIndex) {
        final String refMarkerString = String.format(mContext.getString(R.string.ref_fmt_precache_search_suggestion), firstSuggestionIndex);
        // Only ORIENTATION_LANDSCAPE maps to HORIZONTAL. Portrait and undefined orientations map
        // to VERTICAL.
        final DeviceOrientation deviceOrientation = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? DeviceOrientation.HORIZONTAL : DeviceOrientation.VERTICAL;
        final A9SearchData a9Data = new A9SearchData(refMarkerString, deviceOrientation, null, searchText);
        // The transform is a lazy view. It is evaluated when the joiner below iterates it.
        final Collection<String> a9Params = Collections2.transform(a9Data.getData().entrySet(), new Function<Map.Entry<String, String>, String>() {
            @Override
            public String apply( final Map.Entry<String, String> input ) {

                // Null or empty values become null so that skipNulls() drops them entirely. For
                // example, {a:"x y", b:""} joins to "a=x%20y".
                if (Strings.isNullOrEmpty(input.getValue())) {
                    return null;
                }

                return String.format("%s=%s", input.getKey(), Uri.encode(input.getValue()));
            }
        });

        return Joiner.on("&").skipNulls().join(a9Params);
    }
}
