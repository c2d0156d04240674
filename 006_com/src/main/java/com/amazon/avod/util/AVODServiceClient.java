/*
 * Routes item-list requests to an HTTP service client chosen by URI path. The constructor builds
 * five fixed clients that share one ItemFactory and registers them in a concurrent map under their
 * paths. getItemsFromUriAndQuery looks up the client for a path. For an unknown path it first
 * creates and caches a generic GET client that uses the title response parser. It then executes a
 * request with version 2 and the caller's extra query arguments. The map is shared by every thread
 * that calls this object, which is why it is concurrent.
 */
package com.amazon.avod.util;

import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemContainer;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.http.service.HttpServiceClient;
import com.amazon.avod.http.service.HttpServiceClientRequest;
import com.amazon.avod.http.service.HttpServiceClientRequestBuilder;
import com.amazon.avod.net.TitleResponseParser;
import com.amazon.avod.service.BrowseServiceClient;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.service.GetLibraryServiceClient;
import com.amazon.avod.service.GetListContentsServiceClient;
import com.amazon.avod.service.GetRecentPurchasesServiceClient;
import com.amazon.avod.service.HttpCallerBuilder;
import com.amazon.avod.service.HttpServiceClientBuilder;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.HttpException;

/**
 * A class that encapsulates all of the service clients that we have
 * for the AV OD.
 */
@Singleton
public class AVODServiceClient {
    private final BrowseServiceClient mBrowseClient;
    private final GetAsinDetailsServiceClient mGetAsinDetailsServiceClient;
    private final GetLibraryServiceClient GetLibraryClient;
    private final GetRecentPurchasesServiceClient GetRecentPurchasesClient;
    private final GetListContentsServiceClient mGetListContentsClient;
    private final TitleResponseParser titleResponseParser;
    private final ConcurrentMap<String, HttpServiceClient<ItemContainer<Item>>> mUriClientMap;

    @Inject
    public AVODServiceClient(final ItemFactory itemFactory) {
        this.mBrowseClient = new BrowseServiceClient(itemFactory);
        this.mGetAsinDetailsServiceClient = new GetAsinDetailsServiceClient(itemFactory);
        this.GetLibraryClient = new GetLibraryServiceClient(itemFactory);
        this.GetRecentPurchasesClient = new GetRecentPurchasesServiceClient(itemFactory);
        this.mGetListContentsClient = new GetListContentsServiceClient(itemFactory);
        // The parser is built before initMap runs, but only the clients created later for unmapped
        // URIs use it.
        this.titleResponseParser = new TitleResponseParser(itemFactory);
        // initMap must run after the five clients are assigned, otherwise it would store nulls and
        // ConcurrentHashMap.put would throw NullPointerException.
        this.mUriClientMap = this.initMap();
    }

    private ConcurrentMap<String, HttpServiceClient<ItemContainer<Item>>> initMap() {
        ConcurrentMap<String, HttpServiceClient<ItemContainer<Item>>> map = new ConcurrentHashMap<String, HttpServiceClient<ItemContainer<Item>>>();
        map.put("discovery/GetListContents", this.mGetListContentsClient);
        map.put("catalog/GetAsinDetails", this.mGetAsinDetailsServiceClient);
        map.put("catalog/Browse", this.mBrowseClient);
        map.put("library/GetLibrary", this.GetLibraryClient);
        map.put("library/GetRecentPurchases", this.GetRecentPurchasesClient);
        return map;
    }

    /**
     * AVODRemoteException and HttpException from execute reach the caller unchanged, and a null
     * uri fails at the map lookup because ConcurrentHashMap rejects null keys.
     */
    public ItemContainer<Item> getItemsFromUriAndQuery(String uri, String query) throws AVODRemoteException, HttpException {
        final HttpServiceClient<ItemContainer<Item>> serviceClient = this.getCustomItemListClient(uri);
        final Map<String, String> parameters = Maps.newHashMap();
        // Every request carries version=2 as a request parameter, whichever client serves it, and
        // the caller's query string is appended as additional arguments.
        parameters.put("version", "2");
        final HttpServiceClientRequest httpServiceClientRequest = HttpServiceClientRequestBuilder.newBuilder()
                .withRequestParameters(parameters).withAdditionalQueryArgs(query).build();
        return serviceClient.execute(httpServiceClientRequest);
    }

    /**
     * The lookup matches the exact string, so paths that differ in case or by a leading slash get
     * separate cached clients.
     */
    private HttpServiceClient<ItemContainer<Item>> getCustomItemListClient(String uri) {
        DLog.logf("Created new HttpServiceClient for uri=%s", uri);
        // try to get the client from the map
        HttpServiceClient<ItemContainer<Item>> serviceClient = this.mUriClientMap.get(uri);
        // Example: "catalog/Browse" returns the prebuilt browse client, while an unmapped path
        // such as "x/Y" builds a new client named CustomItemList(x/Y).
        if(serviceClient == null) {
            final HttpServiceClient<ItemContainer<Item>> httpServiceClient = HttpServiceClientBuilder.newBuilder()
                    .withName(String.format("CustomItemList(%s)", uri)).withAggressivePolicy().withNoRetryClient()
                    .withResponseParser(this.titleResponseParser)
                    .withRequestBuilder(uri, HttpCallerBuilder.HttpRequestType.GET).build();
            // put it in map safely with putIfAbsent
            serviceClient = this.mUriClientMap.putIfAbsent(uri, httpServiceClient);
            // putIfAbsent returns the client another thread stored first, or null when this
            // thread's client went in, so each URI ends up with a single cached client and the
            // losing one is discarded.
            serviceClient = (serviceClient != null) ? serviceClient : httpServiceClient;
        }
        return serviceClient;
    }
}
