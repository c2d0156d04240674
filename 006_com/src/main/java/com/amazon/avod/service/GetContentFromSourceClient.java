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

import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.http.HttpException;

/**
 * Client of the GetContentFromSource service, which recommends titles from a source, e.g. the
 * titles to keep ready for instant playback.
 */
public class GetContentFromSourceClient extends AbstractServiceClient<ItemContainer<Item>> {

    private static final String NAME = "GetContentFromSource";
    private static final String URI = "discovery/GetContentFromSource";

    public GetContentFromSourceClient(@Nonnull final ItemFactory itemFactory) {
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
     * The sources of recommended titles.
     */
    public enum SourceType {
        /** Titles the customer is likely to play next, worth keeping ready. */
        INSTANT_PLAYBACK
    }

    /**
     * Fetches one page of the titles of a source.
     *
     * @param sourceType      the source.
     * @param startIndex      index of the first title of the page.
     * @param numberOfResults size of the page.
     * @return the titles.
     * @throws AVODRemoteException if the service answers with an error.
     * @throws HttpException if the call fails.
     */
    public ItemContainer<Item> getContent(@Nonnull final SourceType sourceType, final int startIndex,
            final int numberOfResults) throws AVODRemoteException, HttpException {
        Preconditions.checkNotNull(sourceType, "sourceType");
        final Map<String, String> parameters = Maps.newHashMap();
        parameters.put("version", "2");
        parameters.put("source", sourceType.name());
        parameters.put("StartIndex", Integer.toString(startIndex));
        parameters.put("NumberOfResults", Integer.toString(numberOfResults));
        return execute(parameters);
    }
}
