package com.amazon.avod.service;

import com.amazon.avod.ServiceClientSharedComponents;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.core.WatchlistResponse;
import com.amazon.avod.http.service.HttpCaller;
import com.amazon.avod.http.service.HttpServiceClientRequest;
import com.amazon.avod.http.service.HttpServiceClientRequestBuilder;
import com.amazon.avod.net.WatchlistParser;
import com.amazon.avod.util.watchlist.WatchlistRequest;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.inject.Inject;

import org.apache.http.HttpException;

/**
 * Client of the GetWatchlist service, which returns a page of the customer's watchlist, with the
 * list's metadata.
 */
public class GetWatchlistDetailsServiceClient extends AbstractServiceClient<WatchlistResponse> {

    private static final String NAME = "GetWatchlist";
    private static final String URI = "discovery/GetWatchlist";

    @Inject
    public GetWatchlistDetailsServiceClient(@Nonnull final ItemFactory itemFactory) {
        super(newCaller(ServiceClientSharedComponents.getInstance(), itemFactory));
    }

    private static HttpCaller<WatchlistResponse> newCaller(
            @Nonnull final ServiceClientSharedComponents sharedComponents, @Nonnull final ItemFactory itemFactory) {
        return sharedComponents.<WatchlistResponse>newHttpCallerBuilder()
                .withName(NAME)
                .withResponseParser(new WatchlistParser(itemFactory))
                .withAggressivePolicy()
                .withNoRetryClient()
                .withRequestBuilder(URI, HttpCallerBuilder.HttpRequestType.GET)
                .build();
    }

    /**
     * Fetches a page of the watchlist. A request made from a query string sends that string as it
     * is; otherwise order, filter and paging become parameters.
     *
     * @param request what to fetch.
     * @return the page and the list's metadata.
     * @throws AVODRemoteException if the service answers with an error.
     * @throws HttpException if the call fails.
     */
    public WatchlistResponse getWatchlist(@Nonnull final WatchlistRequest request)
            throws AVODRemoteException, HttpException {
        Preconditions.checkNotNull(request, "request");
        final Map<String, String> parameters = Maps.newHashMap();
        parameters.put("version", "2");
        final HttpServiceClientRequestBuilder builder = HttpServiceClientRequestBuilder.newBuilder();
        if (request.getQueryParams() != null) {
            builder.withAdditionalQueryArgs(request.getQueryParams());
        } else {
            parameters.put("StartIndex", Integer.toString(request.getStartIndex()));
            parameters.put("NumberOfResults", Integer.toString(request.getPageSize()));
            if (request.getOrderBy() != null) {
                parameters.put("OrderBy", request.getOrderBy().toString());
            }
            if (request.getFilterBy() != null && !Strings.isNullOrEmpty(request.getFilterBy().toString())) {
                parameters.put("Filter", request.getFilterBy().toString());
            }
        }
        final HttpServiceClientRequest clientRequest = builder.withRequestParameters(parameters).build();
        return execute(clientRequest);
    }
}
