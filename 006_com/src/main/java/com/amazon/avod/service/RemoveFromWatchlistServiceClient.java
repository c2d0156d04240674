package com.amazon.avod.service;

import android.os.Handler;

import com.amazon.avod.ServiceClientSharedComponents;
import com.amazon.avod.core.WatchlistsResponse;
import com.amazon.avod.http.service.HttpCaller;
import com.amazon.avod.net.WatchlistResponseParser;
import com.amazon.avod.util.AVODServiceBackgroundThread;
import com.google.common.collect.Maps;

import java.util.HashMap;

import javax.inject.Inject;

/**
 * Implements {@link AbstractServiceClient} to remove the specified title from the user's Watchlist.
 */
public class RemoveFromWatchlistServiceClient extends AbstractServiceClient<WatchlistsResponse> {
    private static final String NAME = "RemoveTitleFromList";

    private static final String URI = "discovery/RemoveTitleFromList";

    /**
     * Default Constructor.
     */
    @Inject
    public RemoveFromWatchlistServiceClient() {
        super(newCaller(ServiceClientSharedComponents.getInstance()));
    }

    /**
     * Removal uses no retry policy and the no-retry client, so a failed removal is not repeated.
     * The response is parsed as a watchlist.
     */
    private static HttpCaller<WatchlistsResponse> newCaller(final ServiceClientSharedComponents serviceClientContext) {
        return serviceClientContext.newHttpCallerBuilder()
            .withName(NAME)
            .withResponseParser(new WatchlistResponseParser())
            .withNoRetryPolicy()
            .withNoRetryClient()
            .withRequestBuilder(URI, HttpCallerBuilder.HttpRequestType.GET)
            .build();
    }

    /**
     * Remove this title from the user's watchlist.
     * @param handler
     *            the handler of the calling UI element
     * @param asin
     *            the unique ID of the title being removed
     */
    public void removeTitleFromWatchlist(final Handler handler, final String asin) {
        // The title goes under "titleId", not "asin". Version "2" is sent on every call.
        final HashMap<String, String> parameters = Maps.newHashMap();
        parameters.put("titleId", asin);
        parameters.put("version", "2");

        // Each call starts a new background thread and returns at once. The outcome reaches the
        // caller only through the handler.
        new AVODServiceBackgroundThread(parameters, this, handler).start();
    }
}
