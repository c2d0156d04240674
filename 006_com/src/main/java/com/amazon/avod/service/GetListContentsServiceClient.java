package com.amazon.avod.service;

import com.amazon.avod.ServiceClientSharedComponents;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemContainer;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.http.service.HttpCaller;
import com.amazon.avod.net.TitleResponseParser;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Client of the GetListContents service, which lists the titles of a list (a collection of the
 * catalogue). Callers pass the list's query through {@link #execute(Map)} and its relatives.
 */
public class GetListContentsServiceClient extends AbstractServiceClient<ItemContainer<Item>> {

    private static final String NAME = "GetListContents";
    private static final String URI = "discovery/GetListContents";

    public GetListContentsServiceClient(@Nonnull final ItemFactory itemFactory) {
        super(newCaller(ServiceClientSharedComponents.getInstance(), itemFactory));
    }

    private static HttpCaller<ItemContainer<Item>> newCaller(
            @Nonnull final ServiceClientSharedComponents sharedComponents, @Nonnull final ItemFactory itemFactory) {
        return sharedComponents.<ItemContainer<Item>>newHttpCallerBuilder()
                .withName(NAME)
                .withResponseParser(new TitleResponseParser(itemFactory))
                .withAggressivePolicy()
                .withNoRetryClient()
                .withRequestBuilder(URI, HttpCallerBuilder.HttpRequestType.GET)
                .build();
    }
}
