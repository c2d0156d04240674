/*
 * Serves two read-only content URIs under the browse authority. queryAfterInject matches the URI:
 * the query path builds a cursor of home screen section titles from the
 * CategoryConfigResultManager singleton, while the browse path turns the selection into a
 * QueryRequest and sends it to the injected BrowseQueryCachingModule. That module wraps
 * BrowseResultModule in an in-memory loading cache of row arrays, configured from the browse query
 * cache JSON in Config, and a reverse function turns cached rows back into a MatrixCursor. Insert,
 * update and delete all throw UnsupportedOperationException.
 */
package com.amazon.avod.provider;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.amazon.avod.config.MemoryCacheConfig;
import com.amazon.avod.provider.module.ModuleImpl;
import com.amazon.avod.provider.module.QueryCachingModule;
import com.amazon.avod.provider.module.impl.BrowseResultModule;
import com.amazon.avod.provider.module.impl.cache.CacheFactory;
import com.amazon.avod.provider.module.impl.cache.CacheLoaderFactory;
import com.amazon.avod.provider.request.QueryRequest;
import com.amazon.avod.provider.transformer.LightWeightItemCursorTransformer;
import com.amazon.avod.util.Assertions;
import com.amazon.avod.util.CategoryConfigResult;
import com.amazon.avod.util.CategoryConfigResultManager;
import com.amazon.avod.util.Config;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.JSONUtils;
import com.amazon.avod.util.config.MemoryCacheConfigJsonReader;
import com.amazon.avod.util.config.categories.HomeScreenSection;
import com.amazon.avod.util.config.categories.HomeSectionsConfig;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONObject;

/**
 * Content provider for the top level items.
 *
 * The "query" path returns the home screen section titles; the "browse" path returns browse results.
 */
public class NewTopItemsProvider extends BaseContentProvider {
    private static final String AUTHORITY = "com.amazon.avod.browse";
    /**
     * Only the browse path is published here; the query path shares the same authority.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/browse");

    // Constants to identify the requested operations
    private static final int QUERY_INDEX = 1;
    /**
     * getType and queryAfterInject test the literals 1 and 2, which equal QUERY_INDEX and
     * BROWSE_INDEX; changing these constants needs those checks changed too.
     */
    private static final int BROWSE_INDEX = 2;

    /**
     * Unmatched URIs yield NO_MATCH, which fails the validation in getType and queryAfterInject.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURIMatcher.addURI(AUTHORITY, "query", QUERY_INDEX);
        sURIMatcher.addURI(AUTHORITY, "browse", BROWSE_INDEX);
    }

    /**
     * Set by the inject adapter after construction; the browse path dereferences it, so it must be
     * injected before any browse query arrives.
     */
    @Inject
    BrowseQueryCachingModule mBrowseModule;

    private final CategoryConfigResultManager mCategoryConfigResultManager = CategoryConfigResultManager.getInstance();

    /**
     * Each call builds a new MatrixCursor with LightWeightItemCursor.COLUMNS and copies the given
     * rows into it, leaving the row arrays themselves untouched.
     */
    private static final Function<Iterable<Object[]>, Cursor>
        LIGHT_WEIGHT_ITEM_CURSOR_COLUMN_TRANSFORMER_REVERSE_FUNCTION
          = new Function<Iterable<Object[]>, Cursor>() {
        @Override
        public Cursor apply(final Iterable<Object[]> data) {
            final MatrixCursor cursor = new MatrixCursor(LightWeightItemCursor.COLUMNS);
            for (Object[] row : data) {
                cursor.addRow(row);
            }
            return cursor;
        }
    };

    /** {@inheritDoc} */
    @Override
    public String getType(final Uri uri) {
        final int uriType = sURIMatcher.match(uri);
        Assertions.validate(1 == uriType || 2 == uriType, "Unknown URI in the request: ", uri);
        // Both paths return the same directory MIME type because each yields a list of rows.
        return "vnd.android.cursor.dir/vnd.avod.item";
    }

    @Override
    public int deleteAfterInject(final Uri uri, final String where, final String[] whereArgs) {
        // The provider is read-only, so every write entry point rejects the call.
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

    @Override
    public Cursor queryAfterInject(final Uri uri,
            final String[] projection,
            final String selection,
            final String[] selectionArgs,
            final String sortOrder) {
        DLog.devf("URI=%s, projection=%s, selection=%s, selectionArgs=%s, sortOrder=%s",
                uri,
                Arrays.toString(projection),
                selection,
                Arrays.toString(selectionArgs),
                sortOrder);
        final int uriType = sURIMatcher.match(uri);
        Assertions.validate(1 == uriType || 2 == uriType, "Unknown URI in the request: ", uri);
        Cursor cursor;
        // Type 1 is the query path; any other type falls through to the browse branch.
        if (1 == uriType) {
            // The request is for the top level category labels, built locally from the category config.
            cursor = getCategoryCursor();
        } else {
            // The request is for the new top items, served through the browse query cache.
            final QueryRequest request = BrowseResultModule.browseRequest(selection, selectionArgs);
            cursor = mBrowseModule.query(request);
        }
        return cursor;
    }

    /**
     * Returns a cursor with one row per home screen section title.
     * In case the category config or its home sections config is not yet loaded, returns an empty cursor.
     */
    private Cursor getCategoryCursor() {
        final CategoryConfigResult currentCategoryConfig = mCategoryConfigResultManager
            .getCurrentCategoryConfiguration();
        final CategoryListCursor categoryCursor = new CategoryListCursor();
        if (null == currentCategoryConfig) {
            DLog.warn("Category config has not yet been initialized. Returning empty cursor.");
        } else {
            final HomeSectionsConfig homeSectionsConfig = currentCategoryConfig.getHomeSectionsConfig();
            if (null == homeSectionsConfig) {
                DLog.warn("There are no home sections in the existing category config. Returning empty cursor.");
            } else {
                // Titles are added in the order getSections yields them, one cursor row per
                // section.
                for (final HomeScreenSection homeSection : homeSectionsConfig.getSections()) {
                    categoryCursor.add(homeSection.getTitle());
                }
            }
        }
        return categoryCursor;
    }

    /**
     * Joins alternating key and value entries into a "key=value&key=value" query string.
     */
    public static String constructQueryString(final String[] queryParameters) {
        // Parameters come as alternating keys and values, so the array length must be even; for
        // example {"a","1","b","2"} gives "a=1&b=2", with the ampersand added only before the
        // second and later pairs because i is 0 on the first pass.
        final StringBuilder queryBuffer = new StringBuilder();
        for (int i = 0; i < queryParameters.length; i += 2) {
            if (0 != i) {
                queryBuffer.append("&");
            }
            queryBuffer.append(queryParameters[i] + "=" + queryParameters[i + 1]);
        }
        return queryBuffer.toString();
    }

    /**
     * Browse multi query caching module.
     *
     */
    @Singleton
    public static class BrowseQueryCachingModule extends ModuleImpl {

        // To use reverse function to get Cursor and add rows to MatrixCursor
        private final QueryCachingModule<Iterable<Object[]>> mCachedBrowseModule;

        /**
         * Dagger's entry point delegates to the package-private constructor with a new
         * MemoryCacheConfigJsonReader; tests can pass their own reader instead.
         */
        @Inject
        public BrowseQueryCachingModule(final BrowseResultModule browseModule, final Config config) {
            this(browseModule, config, new MemoryCacheConfigJsonReader());
        }

        @VisibleForTesting
        BrowseQueryCachingModule(final BrowseResultModule browseModule, final Config config,
            final MemoryCacheConfigJsonReader jsonReader) {
            // On a cache miss this loader queries browseModule and converts the result with the
            // default LightWeightItemCursorTransformer into row arrays, the value type the cache
            // stores.
            final CacheLoader<? super QueryRequest, Iterable<Object[]>> cacheLoader = CacheLoaderFactory
                .cacheLoaderForModule(browseModule, LightWeightItemCursorTransformer.DEFAULT_TRANSFORMER);
            // An empty JSONObject is passed to JSONUtils.toJsonObject as the default for the
            // browse query cache config string.
            final JSONObject browseQueryCacheJson = JSONUtils.toJsonObject(
                    config.getBrowseQueryCacheJsonString(), new JSONObject());
            final MemoryCacheConfig browseCacheConfig = jsonReader.parseJsonObject(browseQueryCacheJson);
            // The cache settings come from the parsed MemoryCacheConfig, and the loader above
            // fills entries keyed by QueryRequest.
            final LoadingCache<? super QueryRequest, Iterable<Object[]>> loadingCache
                = CacheFactory.generateMemoryCache(browseCacheConfig, cacheLoader);
            // The reverse function is what turns cached rows back into a cursor for callers of
            // query.
            mCachedBrowseModule
                = new QueryCachingModule<>(loadingCache,
                LIGHT_WEIGHT_ITEM_CURSOR_COLUMN_TRANSFORMER_REVERSE_FUNCTION);
        }

        /**
         * Queries the internal browse query cache for a cached result, or constructs a new result and add it to the
         * browse query cache for future requests.
         */
        @Override
        public Cursor query(final QueryRequest request) {
            // All caching, loading and conversion back to a cursor happen inside the
            // QueryCachingModule built in the constructor.
            return mCachedBrowseModule.query(request);
        }

        /**
         * Invalidates the cache data of the internal browse query cache.
         */
        public void invalidateAll() {
            // Cached browse results are dropped through the wrapped QueryCachingModule that holds
            // the loading cache built in the constructor.
            mCachedBrowseModule.invalidateAll();
        }
    }
}
