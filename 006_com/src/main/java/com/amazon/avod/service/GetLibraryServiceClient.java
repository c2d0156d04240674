package com.amazon.avod.service;

import com.amazon.avod.ServiceClientSharedComponents;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemContainer;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.http.service.HttpCaller;
import com.amazon.avod.net.TitleResponseParser;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.inject.Inject;

import org.apache.http.HttpException;

/**
 * Client of the GetLibrary service, which pages through the titles the customer owns.
 */
public class GetLibraryServiceClient extends AbstractServiceClient<ItemContainer<Item>> {

    private static final String NAME = "GetLibrary";
    private static final String URI = "library/GetLibrary";

    @Inject
    public GetLibraryServiceClient(@Nonnull final ItemFactory itemFactory) {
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
     * Fetches one page of the customer's library.
     *
     * @param startIndex       index of the first title of the page.
     * @param numberOfResults  size of the page.
     * @param contentTypes     comma-separated content types to list, e.g. "movie,tvseason".
     * @param orderBy          sort order, e.g. "title ASC"; empty for the service's default.
     * @param filter           filter string; empty for none.
     * @return the page; its end index is the index after its last title.
     * @throws AVODRemoteException if the service answers with an error.
     * @throws HttpException if the call fails.
     */
    public ItemContainer<Item> getLibrary(final int startIndex, final int numberOfResults,
            @Nonnull final String contentTypes, @Nonnull final String orderBy, @Nonnull final String filter)
            throws AVODRemoteException, HttpException {
        final Map<String, String> parameters = Maps.newHashMap();
        parameters.put("version", "2");
        parameters.put("StartIndex", Integer.toString(startIndex));
        parameters.put("NumberOfResults", Integer.toString(numberOfResults));
        parameters.put("ContentType", contentTypes);
        // Empty values are left out so the service applies its defaults.
        if (!Strings.isNullOrEmpty(orderBy)) {
            parameters.put("OrderBy", orderBy);
        }
        if (!Strings.isNullOrEmpty(filter)) {
            parameters.put("Filter", filter);
        }
        return execute(parameters);
    }
}
