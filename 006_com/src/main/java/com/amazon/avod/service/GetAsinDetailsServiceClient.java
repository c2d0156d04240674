package com.amazon.avod.service;

import android.os.Handler;

import com.amazon.avod.ServiceClientSharedComponents;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemContainer;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.http.service.HttpCaller;
import com.amazon.avod.net.TitleResponseParser;
import com.amazon.avod.util.AVODServiceBackgroundThread;
import com.amazon.avod.util.GetASINDetailsParamBuilder;

import javax.annotation.Nonnull;
import javax.inject.Inject;

import org.apache.http.HttpException;

/**
 * Client of the GetASINDetails service, which returns the full details of titles by ASIN.
 */
public class GetAsinDetailsServiceClient extends AbstractServiceClient<ItemContainer<Item>> {

    private static final String NAME = "GetASINDetails";
    private static final String URI = "catalog/GetASINDetails";

    @Inject
    public GetAsinDetailsServiceClient(@Nonnull final ItemFactory itemFactory) {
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
     * Fetches the details of every ASIN of the parameters.
     *
     * @param paramBuilder the ASINs and the details to include.
     * @return the titles found.
     * @throws AVODRemoteException if the service answers with an error.
     * @throws HttpException if the call fails.
     */
    public ItemContainer<Item> getMultipleASINDetails(@Nonnull final GetASINDetailsParamBuilder paramBuilder)
            throws AVODRemoteException, HttpException {
        return execute(paramBuilder.createMap());
    }

    /**
     * Fetches the details of a single ASIN.
     *
     * @param paramBuilder the ASIN and the details to include.
     * @return the title, or null if the service did not find it.
     * @throws AVODRemoteException if the service answers with an error.
     * @throws HttpException if the call fails.
     */
    public Item getASINDetails(@Nonnull final GetASINDetailsParamBuilder paramBuilder)
            throws AVODRemoteException, HttpException {
        final ItemContainer<Item> items = getMultipleASINDetails(paramBuilder);
        return (items != null && items.currentContainerSize() > 0) ? items.getItemByIndex(0) : null;
    }

    /**
     * Fetches the details on a background thread and hands the result to the handler.
     *
     * @param paramBuilder the ASINs and the details to include.
     * @param handler      receives the answer of the service.
     */
    public void getASINDetails(@Nonnull final GetASINDetailsParamBuilder paramBuilder, @Nonnull final Handler handler) {
        new AVODServiceBackgroundThread(paramBuilder.createMap(), this, handler).start();
    }
}
