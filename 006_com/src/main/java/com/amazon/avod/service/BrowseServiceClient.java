/*
 * Fetches catalog item lists from the Browse endpoint by browse parameters, free query text,
 * season or series. The Browse caller is passed to AbstractServiceClient, so execute and
 * executeWithQueryArgs send requests to catalog/Browse and parse the replies into an ItemContainer
 * of Items with TitleResponseParser. A second client calls catalog/GetASINDetails and returns a
 * String array. getSeasonListBySeries chains the two: it asks GetASINDetails about the series,
 * then sends the returned array, joined with commas, as SeriesASIN to Browse.
 */
package com.amazon.avod.service;

import com.amazon.avod.ServiceClientSharedComponents;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemContainer;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.http.service.HttpCaller;
import com.amazon.avod.http.service.HttpServiceClient;
import com.amazon.avod.net.ItemFormatsParser;
import com.amazon.avod.net.TitleResponseParser;
import com.amazon.avod.util.BrowseParams;
import com.amazon.avod.util.GetASINDetailsParamBuilder;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.HttpException;

/**
 * Service Client that handles catalog Browse calls.
 */
@Singleton
public class BrowseServiceClient extends AbstractServiceClient<ItemContainer<Item>> {

    public static final String URI = "catalog/Browse";
    private static final String NAME = "Browse";
    private static final String FORMAT_URI = "catalog/GetASINDetails";
    private static final String FORMAT_NAME = "GetASINDetails";
    /**
     * Kept as a String because request parameters form a String map; sent as NumberOfResults for
     * one season's episodes.
     */
    private static final String MAX_EPISODES_PER_SEASON = "400";

    private final HttpServiceClient<String[]> mGetItemFormatsServiceClient;

    @Inject
    public BrowseServiceClient(@Nonnull ItemFactory itemFactory) {
        // Uses the process-wide shared components; the two-argument constructor accepts them
        // explicitly instead.
        this(ServiceClientSharedComponents.getInstance(), itemFactory);
    }

    /**
     * Constructor that sets up the service client with needed
     * components like the caller and parsers.
     */
    @VisibleForTesting
    BrowseServiceClient(
            @Nonnull ServiceClientSharedComponents sharedComponents,
            @Nonnull ItemFactory itemFactory) {
        // The Browse caller is produced by a static method because it must exist as the super()
        // argument before any instance field can be set.
        super(newBrowseCaller(sharedComponents, itemFactory));

        // Built through HttpServiceClientBuilder directly, so the sharedComponents passed in are
        // used only for the Browse caller, not for this formats client.
        mGetItemFormatsServiceClient = HttpServiceClientBuilder.<String[]>newBuilder()
                .withName(FORMAT_NAME)
                .withNoRetryPolicy()
                .withResponseParser(new ItemFormatsParser())
                .withNoRetryClient()
                .withRequestBuilder(FORMAT_URI, HttpCallerBuilder.HttpRequestType.GET)
                .build();
    }

    private static HttpCaller<ItemContainer<Item>> newBrowseCaller(
            @Nonnull ServiceClientSharedComponents sharedComponents, @Nonnull ItemFactory itemFactory) {
        // Unlike the formats client, Browse uses the aggressive policy, while both use the
        // no-retry client.
        return sharedComponents.newHttpCallerBuilder()
                .withName(NAME)
                .withResponseParser(new TitleResponseParser(itemFactory))
                .withAggressivePolicy()
                .withNoRetryClient()
                .withRequestBuilder(URI, HttpCallerBuilder.HttpRequestType.GET)
                .build();
    }

    /**
     * Resolves a BrowseParam to retrieve a list of Items
     * @param params BrowseParams instance
     * @return ItemContainer of Item
     * @throws AVODRemoteException
     * @throws HttpException
     */
    public ItemContainer<Item> getBrowseItems(final BrowseParams params) throws AVODRemoteException, HttpException {
        final Map<String, String> parameters = params.getParameterMap();
        // The additional parameters reach the request as extra query arguments alongside the map,
        // not as map entries.
        String additionalQueryParams = params.getAdditionalQueryParams();
        return executeWithQueryArgs(parameters, additionalQueryParams);
    }

    /**
     * Resolves a String to retrieve a list of Items
     * @param query Specialty query string
     * @return ItemContainer of Item
     * @throws AVODRemoteException
     * @throws HttpException
     */
    public ItemContainer<Item> getBrowseItems(final String query) throws AVODRemoteException, HttpException {
        // Only version=2 goes in the map; the rest of the filter comes from the query text passed
        // as additional query args.
        final Map<String, String> parameters = Maps.newHashMap();
        parameters.put("version", "2");

        return executeWithQueryArgs(parameters, query);
    }


    /**
     * Requests one season's episodes with playback information. For season ASIN S1 the map is
     * SeasonASIN=S1, version=2, NumberOfResults=400, IncludeAll=T and
     * playbackInformationRequired=true.
     */
    public ItemContainer<Item> getEpisodeListBySeason(final String seasonASIN) throws AVODRemoteException, HttpException {
        final HashMap<String, String> parameters = Maps.newHashMap();
        parameters.put("SeasonASIN", seasonASIN);
        parameters.put("version", "2");
        parameters.put("NumberOfResults", MAX_EPISODES_PER_SEASON);
        parameters.put("IncludeAll", "T");
        parameters.put("playbackInformationRequired", String.valueOf(true));
        return execute(parameters);
    }

    public ItemContainer<Item> getSeasonListBySeries(final String seriesASIN) throws AVODRemoteException, HttpException {
        // Stays null when GetASINDetails returns no array, so callers must handle a null result.
        ItemContainer<Item> result = null;

        final Map<String, String> singleRequestMap = GetASINDetailsParamBuilder.buildForAsin(seriesASIN)
                .setIncludeCustomerReviews(false)
                .setIncludeImdbURL(false)
                .createMap();
        // If this call throws, the method exits before any Browse request is sent.
        final String[] seasonList = mGetItemFormatsServiceClient.execute(singleRequestMap);

        if (seasonList != null) {
            final HashMap<String, String> parameters = Maps.newHashMap();
            // An array {A, B} is sent as SeriesASIN=A,B; an empty array gives an empty SeriesASIN
            // value and Browse is still called.
            parameters.put("SeriesASIN", Joiner.on(",").join(seasonList));
            parameters.put("version", "2");
            parameters.put("ContentType", "TVSeason");
            parameters.put("playbackInformationRequired", String.valueOf(false));
            result = execute(parameters);
        }

        return result;
    }
}
