package com.amazon.avod.service;

import com.amazon.avod.ServiceClientSharedComponents;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemContainer;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.core.RefineItemData;
import com.amazon.avod.core.SearchResultTitleModel;
import com.amazon.avod.http.service.HttpCaller;
import com.amazon.avod.net.TitleResponseParser;
import com.amazon.avod.util.SearchUtils;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * A wrapper for search actions through services.
 */
public class SearchServiceClient extends AbstractServiceClient<ItemContainer<Item>>{
    private static final String NAME = "Search";

    private static final String URI = "catalog/Search";
    

    /**
     * Encapsulation for search results.
     */
    public static class SearchResults {
        /**
         * The list is stored as passed in, so later changes made by the caller show through
         * getTitles.
         */
        private final List<SearchResultTitleModel> mTitles;
        private final int mTotalNumberOfSearchResults;

        /**
         * Ctor.
         * @param titles The titles returned from this search.
         * @param totalNumberOfSearchResults The total number of results for the query.
         */
        public SearchResults(final List<SearchResultTitleModel> titles, final int totalNumberOfSearchResults){
            mTitles = titles;
            mTotalNumberOfSearchResults = totalNumberOfSearchResults;
        }

        /**
         * Gets the total number of results for this query.
         * @return The total number of results for this query.
         */
        public int getTotalNumberOfResults(){
            return mTotalNumberOfSearchResults;
        }

        /**
         * Gets all of the titles returned from this search.
         * @return All of the titles returned from this search.
         */
        public List<SearchResultTitleModel> getTitles(){
            return mTitles;
        }
    }

    /**
     * Constructor.
     * @param itemFactory The item factory to be used to construct items returned from the search.
     */
    public SearchServiceClient(final ItemFactory itemFactory) {
        super(newCaller(ServiceClientSharedComponents.getInstance(), itemFactory));
    }

    private static HttpCaller<ItemContainer<Item>> newCaller(
        final ServiceClientSharedComponents serviceClientContext,
        final ItemFactory itemFactory) {

        // Unlike the purchase and watchlist clients, search uses the aggressive policy. It still
        // uses the no-retry client.
        return serviceClientContext.newHttpCallerBuilder()
            .withName(NAME)
            .withResponseParser(new TitleResponseParser(itemFactory))
            .withAggressivePolicy()
            .withNoRetryClient()
            .withRequestBuilder(URI, HttpCallerBuilder.HttpRequestType.GET)
            .build();
    }

    /**
     * Creates a map from the collection of {@link RefineItemData} provided. The parameter names and values in the
     * map are set to the names and values of the provided {@link RefineItemData} instances; values sharing a
     * parameter name are joined with commas.
     * @param refineItemDataList Refine ItemData instances that were selected by the user.
     * @return a map from the collection of {@link RefineItemData} provided.
     */
    public static ImmutableMap<String, String> createParamMap(final List<RefineItemData> refineItemDataList) {
        // Values that share a name are joined in list order. For example, (genre, action), (genre,
        // drama), (rating, pg) gives {genre="action,drama", rating="pg"}. Duplicates are kept:
        // (genre, action) twice gives "action,action". An empty list gives an empty map.
        final Map<String, String> paramsMap = Maps.newHashMap();
        // skipNulls is needed because the first value for a name finds no existing entry, and the
        // lookup returns null. With it, join yields just the new value, not "null,value".
        final Joiner joiner = Joiner.on(",").skipNulls();

        for (final RefineItemData refineItemData : refineItemDataList) {
            final String value = joiner.join(paramsMap.get(refineItemData.getParamName()), refineItemData.getParamValue());
            // A first value that is null or empty joins to "", so no entry is stored. A null later
            // value re-stores the existing string unchanged.
            if (!Strings.isNullOrEmpty(value)) {
                paramsMap.put(refineItemData.getParamName(), value);
            }
        }

        // An immutable copy, which matches the ImmutableMap type the search methods take for
        // filterParams.
        return ImmutableMap.copyOf(paramsMap);
    }

    /**
     * Executes a search against the remote server for the given search criteria.
     * @param searchString The search string.
     * @param startingIndex The result index from which to start.
     * @param numberOfResults The number of results to fetch.
     * @param filterParams Other filter parameters such as filter, type, genre, maturity rating, sort by.
     * @param cacheIndependentArgs any args that should be sent on the network, but not factored into the cache lookup
     * @return An {@link ItemContainer} containing the results of the search.
     * @throws AVODRemoteException If an exception occurs while fetching from the remote endpoint.
     * @throws HttpException If the HTTP request fails.
     */
    public ItemContainer<Item> getSearchResultItemContainer(final String searchString, final int startingIndex,
                                                                   final int numberOfResults, final ImmutableMap<String, String> filterParams,
                                                                   final String cacheIndependentArgs)
                                                                       throws AVODRemoteException, HttpException {
        // Fails fast on null filters. searchString must also be non-null, because it is trimmed
        // below.
        Preconditions.checkNotNull(filterParams);
        final Map<String, String> parameters = Maps.newHashMap();
        // Surrounding whitespace is removed, so "  cat " and "cat" send the same searchString.
        parameters.put("searchString", searchString.trim());
        parameters.put("startIndex", Integer.toString(startingIndex));
        parameters.put("numberOfResults", Integer.toString(numberOfResults));
        parameters.put("version", "2");
        parameters.put("SuppressBlackedoutEST", "T");
        // Filters go in last, so a filter key equal to a fixed one, such as "version", replaces
        // the fixed value.
        parameters.putAll(filterParams);

        // Per the documented contract, cacheIndependentArgs go on the wire but are not part of the
        // cache lookup key.
        return executeWithCacheIndependentArgs(parameters, cacheIndependentArgs);
    }
    
    /**
     * Executes a search against the remote server for the given search criteria.
     * @param searchString The search string.
     * @param startingIndex The result index from which to start.
     * @param numberOfResults The number of results to fetch.
     * @param filterParams Other filter parameters such as filter, type, genre, maturity rating, sort by.
     * @param cacheIndependentArgs any args that should be sent on the network, but not factored into the cache lookup
     * @return A {@link SearchResults} containing the results of the search.
     * @throws AVODRemoteException If an exception occurs while fetching from the remote endpoint.
     * @throws HttpException If the HTTP request fails.
     */
    public SearchResults getSearchResults(final String searchString, final int startingIndex,
                                                   final int numberOfResults, final ImmutableMap<String, String> filterParams,
                                                   final String cacheIndependentArgs) throws AVODRemoteException, HttpException {
        final ItemContainer<Item> items = getSearchResultItemContainer(searchString, startingIndex, numberOfResults, filterParams,
                cacheIndependentArgs);
        return new SearchResults(SearchUtils.convertItemsToSearchResultTitleModels(items), items.size());
    }
}
