package com.amazon.avod.service;

import android.os.Handler;

import com.amazon.avod.core.WatchlistsResponse;
import com.amazon.avod.http.service.HttpServiceClient;
import com.amazon.avod.net.WatchlistResponseParser;
import com.amazon.avod.util.AVODServiceBackgroundThread;
import com.google.common.collect.Maps;

import java.util.HashMap;

import javax.inject.Inject;

/**
 * This class calls the AddTitleToList API to add a single title to the primary watchlist
 * for the current customer.
 */
public class AddToWatchlistServiceClient {
    private static final String NAME = "AddTitleToList";
    private static final String URI = "discovery/AddTitleToList";

    private final HttpServiceClient<WatchlistsResponse> mServiceClient;

    /**
     * Instantiates a new instance of the {@link AddToWatchlistServiceClient} class.
     */
    @Inject
    public AddToWatchlistServiceClient() {
        // Built without a retry policy or retrying client, and sent as a GET even though it
        // changes the watchlist.
        mServiceClient = HttpServiceClientBuilder.<WatchlistsResponse>newBuilder()
                .withName(NAME)
                .withResponseParser(new WatchlistResponseParser())
                .withNoRetryPolicy()
                .withNoRetryClient()
                .withRequestBuilder(URI, HttpCallerBuilder.HttpRequestType.GET)
                .build();
    }

    /**
     * Adds a single title to the primary watchlist for the current customer
     * @param handler The response handler
     * @param asin The ASIN of the title to be added
     */
    public void addTitleToWatchlist(final Handler handler, final String asin) {
        final HashMap<String, String> parameters = Maps.newHashMap();
        parameters.put("titleId", asin);
        parameters.put("version", "2");
        // Returns at once. The request runs on a background thread, and its result is delivered
        // through the given handler.
        new AVODServiceBackgroundThread(parameters, mServiceClient, handler).start();
    }
}
