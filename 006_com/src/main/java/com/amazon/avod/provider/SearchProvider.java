/*
 * Answers search queries over two kinds of URI: titles paths return a page of search results from
 * SearchServiceClient as a LightWeightItemCursor, and search_suggest_query paths return
 * suggestions. Suggestions merge local history, read by querying SearchHistoryProvider through the
 * content resolver, with server suggestions fetched only when the typed text reaches the length
 * threshold. queryAfterInject validates the URI, normalizes selectionArgs, packs the arguments
 * into a QueryTuple and routes it to the matching helper. Write operations all throw
 * UnsupportedOperationException.
 */
package com.amazon.avod.provider;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.AVODRemoteRuntimeException;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemContainer;
import com.amazon.avod.perf.ActivityMarkers;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.provider.query.QuerySelectionUtils;
import com.amazon.avod.search.SearchConfig;
import com.amazon.avod.service.GetSearchSuggestionsServiceClient;
import com.amazon.avod.service.SearchServiceClient;
import com.amazon.avod.util.Assertions;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.DownloadAwareItemFactory;
import com.amazon.avod.util.ServiceResponseStatus;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

import org.apache.http.HttpException;

/**
 * Content provider representing search results.
 *
 * Implements the /titles and /search_suggest_query endpoints.
 */
public class SearchProvider extends BaseContentProvider {
    public static final String AUTHORITY = "com.amazon.avod.search";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/titles");

    /*
     * Constants representing the query paths that this provider handles
     */
    private static final int TITLES = 1;
    /**
     * These values are the codes URI_MATCHER returns; both suggestion patterns share
     * SEARCH_SUGGESTION so one branch serves them.
     */
    private static final int TITLE_INDX = 2;
    private static final int SEARCH_SUGGESTION = 3;

    private static final UriMatcher URI_MATCHER = createURIMatcher();

    // min query length for server suggestion to be requested
    private static final int SearchSuggestRemoteThreshold = 2;

    /**
     * Injected by the adapter; get is called once per server suggestion request.
     */
    @Inject
    Provider<GetSearchSuggestionsServiceClient> mGetSearchSuggestionsServiceClientProvider;

    /**
     * Created per provider instance with the DownloadAwareItemFactory singleton, and reused across
     * search results requests.
     */
    private final SearchServiceClient mSearchServiceClient = new SearchServiceClient(DownloadAwareItemFactory.getInstance());

    private static UriMatcher createURIMatcher() {
        // -1 equals UriMatcher.NO_MATCH, so unregistered paths map to a value the validations
        // reject.
        final UriMatcher uriMatcher = new UriMatcher(-1);

        //Simple descriptive search results endpoint for help with debugging
        uriMatcher.addURI(AUTHORITY, "titles", TITLES);
        // The # wildcard matches only a numeric segment, for example titles/42.
        uriMatcher.addURI(AUTHORITY, "titles/#", TITLE_INDX);

        // Search suggestion endpoint used by the android search framework.
        uriMatcher.addURI(AUTHORITY, "search_suggest_query", SEARCH_SUGGESTION);
        // The * wildcard lets the typed text arrive as an extra path segment, as in
        // search_suggest_query/foo.
        uriMatcher.addURI(AUTHORITY, "search_suggest_query/*", SEARCH_SUGGESTION);
        return uriMatcher;
	   }

    @Override
    public Cursor queryAfterInject(final Uri uri,
            final String[] projection,
            final String selection,
            final String[] selectionArgs,
            final String sortOrder) {

        DLog.devf("URI=<REMOVED>, projection=%s, selection=%s, selectionArgs=%s, sortOrder=%s",
                Arrays.toString(projection),
                selection,
                Arrays.toString(selectionArgs),
                sortOrder);

        final int uriType = URI_MATCHER.match(uri);
        Assertions.validate(TITLES == uriType || TITLE_INDX == uriType || SEARCH_SUGGESTION == uriType,
                "Unknown URI in the request: ", uri);

        // Both branches read selectionArgs, so a null array is rejected here rather than failing
        // later.
        // The search framework may send the typed text as a path segment with no selectionArgs.
        final String[] args = (selectionArgs == null && SEARCH_SUGGESTION == uriType)
                ? new String[] { uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : "" }
                : selectionArgs;
        // For example, search_suggest_query/foo with null selectionArgs becomes {"foo"}, and a
        // bare search_suggest_query becomes {""}; titles URIs must supply their own arguments.
        Assertions.validate(args != null, "Null selectionArgs");
        final QueryTuple query = QueryTuple.create(uri, projection, selection, args, sortOrder);

        Cursor cursor;
        /*
         * URI type of TITLES or TITLE_INDX is for descriptive search result endpoints of SearchProvider.
         * URI type of SEARCH_SUGGESTION is the search suggestion endpoint of android search framework.
         */
        if (TITLES == uriType || TITLE_INDX == uriType) {
            cursor = getSearchResults(query);
        } else if (SEARCH_SUGGESTION == uriType) {
            cursor = getSearchSuggestions(query);
        } else {
            cursor = null;
        }

        return cursor;
    }

    /**
     * Set with the following query parameters:
     * - searchQuery: the search query
     * - startIndex: the index of the first result to return
     * - a9Data: ads targeting metadata
     */
    private Cursor getSearchResults(final QueryTuple query) {
        // Search results need at least the search query and start index values, hence two
        // arguments.
        final int minimumSelectionArgs = 2;
        Assertions.validate(query.selectionArgs.length >= minimumSelectionArgs,
            "selectionArgs with at least two arguments must be provided for the URI: "
                    + query.uri);
        // Parse the selection and its arguments into a key/value map of search parameters.
        final Map<String, String> searchParamMap = QuerySelectionUtils.parseSimpleSelection(query.selection, query.selectionArgs);

        // startIndex must parse as an int; Integer.parseInt throws NumberFormatException for a
        // missing or non-numeric value, which neither catch handles.
        try {
            // No extra request parameters are sent; the map is empty.
            final ImmutableMap<String, String> requestParams = new ImmutableMap.Builder<String, String>().build();
            // Query search service for search results.
            final ItemContainer<Item> searchResultItemContainer = mSearchServiceClient.getSearchResultItemContainer(
                    searchParamMap.get("searchQuery"),
                    Integer.parseInt(searchParamMap.get("startIndex")),
                    SearchConfig.getInstance().getSearchResultsPageSize(),
                    requestParams,
                    searchParamMap.get("a9Data"));

            // A null container from the service gives a null cursor rather than an empty one.
            return (searchResultItemContainer != null) ? new LightWeightItemCursor(searchResultItemContainer) : null;
        } catch (final AVODRemoteException e) {
            // A remote error without an error code is reported as an invalid service response; one
            // with a code stays a generic service error.
            ServiceResponseStatus status = ServiceResponseStatus.SERVICE_ERROR;
            if (e.getErrorCode() == null) {
                status = ServiceResponseStatus.INVALID_SERVICE_RESPONSE_ERROR;
            }
            throw new AVODRemoteRuntimeException(status, e);
        } catch (final HttpException e) {
            // Network failures map to NETWORK_ERROR; the HttpException is not attached as the
            // cause.
            throw new AVODRemoteRuntimeException(ServiceResponseStatus.NETWORK_ERROR, null);
        }
    }

    private Cursor getSearchSuggestions(final QueryTuple query) {
        final int minimumSelectionArgs = 1;
        Assertions.validate(query.selectionArgs.length >= minimumSelectionArgs,
                "selectionArgs with at least one argument must be provided for the URI: "
                        + query.uri);
        DLog.dev("Suggestion clause ", query.selection);
        DLog.dev("Suggestion arg ", query.selectionArgs[0]);

        //merge the suggestions between server and local
        final List<String> localSearchResults = getLocalSearchRequests(query);
        // Local history entries fill the cursor first, so they keep the lowest row ids; server
        // entries are appended after, with duplicates dropped by the cursor.
        final SearchSuggestionsCursor searchSuggestionsCursor = new SearchSuggestionsCursor(localSearchResults);

        // For example, "a" has length 1 and stays local only, while "ab" reaches the threshold of
        // 2 and triggers a server request; a null first argument never does.
        final boolean doRequestServer = null != query.selectionArgs[0] && query.selectionArgs[0].length() >= SearchSuggestRemoteThreshold;

        if (doRequestServer) {
            List<String> serverResults = mGetSearchSuggestionsServiceClientProvider.get().getSearchSuggestions(query.selectionArgs[0]);
            if (!serverResults.isEmpty()) {
                // The first server entry is left out; the rest are merged, skipping any text
                // already present from local history.
                searchSuggestionsCursor.mergeSuggestions(serverResults.subList(1, serverResults.size()));
            }
        }
        // Fires whether or not the server was asked, once the merged cursor is complete.
        Profiler.trigger(ActivityMarkers.SEARCHSUGGESTION_ONLOADED);
        return searchSuggestionsCursor;
    }

    /**
     * Query SearchHistoryProvider to get local suggestion results.
     */
    private List<String> getLocalSearchRequests(final QueryTuple query) {
        final List<String> localSearchRequests = Lists.newArrayList();
        Cursor cursorHistory = null;
        try {
            // Get matching suggestions
            cursorHistory = getContext().getContentResolver().query(SearchHistoryProvider.CONTENT_URI,
                                                                                query.projection,
                                                                                " ?",
                                                                                query.selectionArgs,
                                                                                query.sortOrder);
            if (cursorHistory == null) {
                // A null result is passed on as null; the suggestions cursor's merge ignores a
                // null list, so only server suggestions can appear then.
                return null;
            }

            // Collect the suggestion texts
            final int textIndex = cursorHistory.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
            // If the history cursor lacks the suggestion text column, the list stays empty.
            if (textIndex != -1) {
                while (cursorHistory.moveToNext()) {
                    localSearchRequests.add(cursorHistory.getString(textIndex));
                }
            }
        } finally {
            // Cleanup
            if (cursorHistory != null) {
                // Runs on every exit path, including the early null return, where the null check
                // skips the close.
                cursorHistory.close();
            }
        }
        return localSearchRequests;
    }

    @Override
    public String getType(final Uri uri) {
        final int uriType = URI_MATCHER.match(uri);
        Assertions.validate(TITLES == uriType || TITLE_INDX == uriType
            || SEARCH_SUGGESTION == uriType, "Unknown URI in the request: ", uri);

        // titles maps to the item directory type, titles/# to a single item type, and suggestion
        // paths to the framework's suggestion MIME type.
        return (TITLES == uriType) ? "vnd.android.cursor.dir/vnd.avod.item"
            : (TITLE_INDX == uriType) ? "vnd.android.cursor.item/vnd.avod.item"
                : SearchManager.SUGGEST_MIME_TYPE;
    }

    @Override
    public int deleteAfterInject(final Uri uri, final String selection, final String[] selectionArgs) {
        // Read-only provider: every write path rejects the call.
        throw new UnsupportedOperationException("Operation not supported");
    }

    @Override
    public Uri insertAfterInject(final Uri uri, final ContentValues values) {
        throw new UnsupportedOperationException("Operation not supported");
    }

    @Override
    public int updateAfterInject(final Uri uri,
            final ContentValues values,
            final String selection,
            final String[] selectionArgs) {
        throw new UnsupportedOperationException("Operation not supported");
    }

    /**
     * Mutable holder passing one query's arguments to the helpers; selectionArgs holds the
     * normalized array from queryAfterInject, not necessarily the caller's.
     */
    private static class QueryTuple {
        public Uri uri;
        public String[] projection;
        public String selection;
        public String[] selectionArgs;
        public String sortOrder;
        public static QueryTuple create(final Uri uri,
                final String[] projection,
                final String selection,
                final String[] selectionArgs,
                final String sortOrder) {

            final QueryTuple queryTuple = new QueryTuple();
            queryTuple.uri = uri;
		    queryTuple.projection = projection;
            queryTuple.selection = selection;
            queryTuple.selectionArgs = selectionArgs;
            queryTuple.sortOrder = sortOrder;

            return queryTuple;
        }
    }
}
