package com.amazon.avod.service;

import com.amazon.avod.ServiceClientSharedComponents;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemContainer;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.http.service.HttpCaller;
import com.amazon.avod.net.TitleResponseParser;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import javax.annotation.Nullable;

import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.http.HttpException;

/**
 * Client of the NextUp service, which names the title to play after a given one (the next
 * episode of a series).
 */
public class NextTitleServiceClient extends AbstractServiceClient<ItemContainer<Item>> {

    private static final String NAME = "NextUp";
    private static final String URI = "discovery/NextUp";

    public NextTitleServiceClient(@Nonnull final ItemFactory itemFactory) {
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

    /**
     * @param asin the title just played.
     * @return the title to play next, or null if there is none.
     * @throws AVODRemoteException if the service answers with an error.
     * @throws HttpException if the call fails.
     */
    @Nullable
    public Item getNextTitle(@Nonnull final String asin) throws AVODRemoteException, HttpException {
        Preconditions.checkNotNull(asin, "asin");
        final Map<String, String> parameters = Maps.newHashMap();
        parameters.put("version", "2");
        parameters.put("asin", asin);
        final ItemContainer<Item> items = execute(parameters);
        return (items != null && items.currentContainerSize() > 0) ? items.getItemByIndex(0) : null;
    }
}
