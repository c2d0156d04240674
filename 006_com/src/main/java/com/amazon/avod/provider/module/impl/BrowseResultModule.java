/*
 * Answers a content-provider style browse query with a cursor of items. query parses the selection
 * string into parameters, requires StartIndex and NumberOfResults, and, when a query parameter is
 * present, passes all three to the browse service and wraps the returned items in a
 * LightWeightItemCursor. When the query parameter is missing or the service returns null items,
 * the result is an empty cursor instead. Remote and HTTP failures are rethrown as
 * AVODRemoteRuntimeException carrying a ServiceResponseStatus. browseRequest builds the
 * QueryRequest that query expects from a selection and its arguments.
 */
package com.amazon.avod.provider.module.impl;

import android.database.Cursor;

import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.AVODRemoteRuntimeException;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemContainer;
import com.amazon.avod.core.ItemContainerImpl;
import com.amazon.avod.provider.LightWeightItemCursor;
import com.amazon.avod.provider.module.ModuleImpl;
import com.amazon.avod.provider.request.QueryRequest;
import com.amazon.avod.provider.request.QueryRequestImpl;
import com.amazon.avod.service.BrowseServiceClient;
import com.amazon.avod.util.Assertions;
import com.amazon.avod.util.BrowseParams;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.ServiceResponseStatus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Provider;

import org.apache.http.HttpException;

/**
 * Intended to return browse result in a {@link LightWeightItemCursor}
 * for any browse request.  Requires a {@link QueryRequestImpl} with query parameters.
 */
public class BrowseResultModule extends ModuleImpl {

    private static final String UTF_8 = "UTF-8";

    /**
     * get() is called once per query, so the client is fetched at query time rather than at
     * construction.
     */
    private final Provider<BrowseServiceClient> mBrowseServiceClientProvider;

    /**
     * Constructor
     * @param browseServiceClientProvider provider which initializes the browse service client on demand
     */
    @Inject
    public BrowseResultModule(@Nonnull final Provider<BrowseServiceClient> browseServiceClientProvider) {
        mBrowseServiceClientProvider = browseServiceClientProvider;
    }

    @Override
    public Cursor query(QueryRequest request) {
        String selection = request.getSelection();
        String[] selectionArgs = request.getSelectionArgs();
        final Map<String, String> params = parseParams(selection, selectionArgs);

        final String startIndexStr = params.get("StartIndex");
        Assertions.validate(startIndexStr != null, "Parameter ", "StartIndex", " is missing");
        // Integer.valueOf throws NumberFormatException for text that is not an integer, such as
        // "ten".
        final int startIndex = Integer.valueOf(startIndexStr);

        final String numResultsStr = params.get("NumberOfResults");
        Assertions.validate(numResultsStr != null, "Parameter ", "NumberOfResults", " is missing");
        final int numResults = Integer.valueOf(numResultsStr);

        final String query = params.get("query");
        Cursor cursor;
        if (query == null) {
            DLog.warn("No browse query provided. Returning empty results.");
            // The container gets a null query and zero counts, so callers always receive a cursor
            // rather than null.
            cursor = emptyCursorForQuery(query);
        } else {
            DLog.devf("Query start (%s:%s)", startIndexStr, numResultsStr);
            ItemContainer<Item> items;
            try {
                // For example, StartIndex "0", NumberOfResults "20" and query "genre=drama" become
                // a request for 20 items from index 0, with the query string appended as extra
                // parameters.
                BrowseParams browseParams = BrowseParams.Builder.newBuilder()
                        .setStartIndex(startIndex)
                        .setNumberOfResults(numResults)
                        .setAdditionalQueryParams(query)
                        .build();
                items = mBrowseServiceClientProvider.get().getBrowseItems(browseParams);
                DLog.devf("Query done (%s:%s)", startIndexStr, numResultsStr);
            } catch (AVODRemoteException ex) {
                ServiceResponseStatus status = ServiceResponseStatus.SERVICE_ERROR;
                // A remote error without an error code maps to INVALID_SERVICE_RESPONSE_ERROR; one
                // with a code maps to SERVICE_ERROR. In both cases the original exception travels
                // as the cause.
                if (ex.getErrorCode() == null) {
                    status = ServiceResponseStatus.INVALID_SERVICE_RESPONSE_ERROR;
                }
                throw new AVODRemoteRuntimeException(status, ex);
            } catch (HttpException e) {
                // The HTTP exception maps to NETWORK_ERROR, and the runtime exception carries no
                // inner exception.
                throw new AVODRemoteRuntimeException(ServiceResponseStatus.NETWORK_ERROR, null);
            }
            if (items != null) {
                cursor = new LightWeightItemCursor(items);
            } else {
                DLog.warnf("Got null items from service client. Returning empty results for query: %s", query);
                cursor = emptyCursorForQuery(query);
            }
        }
        return cursor;
    }

    @Nonnull
    private static Cursor emptyCursorForQuery(final String query) {
        // Empty list, with start and count both 0.
        ItemContainer<Item> items = new ItemContainerImpl(new ArrayList<Item>(), query, 0, 0);
        return new LightWeightItemCursor(items);
    }

    /**
     * Decompose the query URI into a hashmap of paramName-paramValue pairs
     * This method assumes the selectionArgs parameter is a collection of values
     * to substitute for "?" in selection param of a query URI (if any)
     */
    @Nonnull
    private static Map<String, String> parseParams(final String selection, final String[] selectionArgs) {
        final Map<String, String> maps = new HashMap<String, String>();

        try {
            int index = 0;
            // Splits on & and = before URL decoding, so encoded %26 or %3D survive inside keys and
            // values. For example, "StartIndex=?&NumberOfResults=?&query=a%3Db" with args
            // {"0","20"} gives StartIndex=0, NumberOfResults=20 and query=a=b. An entry with no
            // "=" throws ArrayIndexOutOfBoundsException at pair[1], text after a second "=" is
            // dropped, and a repeated key keeps its last value.
            final String[] entries = selection.split("&");
            for (final String s : entries) {
                final String[] pair = s.split("=");
                final String key = URLDecoder.decode(pair[0], UTF_8);
                final String value = URLDecoder.decode(pair[1], UTF_8);
                if (value.equals("?")) {
                    // Placeholders consume selectionArgs left to right; a "?" beyond the array
                    // length throws ArrayIndexOutOfBoundsException.
                    maps.put(key, selectionArgs[index++]);
                } else {
                    maps.put(key, value);
                }
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected; if it is
            // reached, only the entries parsed so far are returned.
            DLog.exception(e, "Decoding URL query string");
        }
        return maps;
    }

    /**
     * Gets a query request for the given browse.
     * @param selection The selection.
     * @param selectionArgs The selection args.
     * @return A query request.
     */
    @Nonnull
    public static QueryRequest browseRequest(final String selection, final String[] selectionArgs) {
        // The anonymous request returns the captured selection and the same args array it was
        // given, without copying it, which is why the PMD warning is suppressed.
        return new QueryRequestImpl() {
                @Override
                public String getSelection() {
                    return selection;
                }

                @SuppressWarnings("PMD.MethodReturnsInternalArray")
                @Override
                public String[] getSelectionArgs() {
                    return selectionArgs;
                }
        };
    }
}
