package com.amazon.avod.service;

import com.amazon.avod.ServiceClientSharedComponents;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.CustomerReviewCollection;
import com.amazon.avod.http.service.HttpCaller;
import com.amazon.avod.net.CustomerReviewCollectionParser;
import com.amazon.avod.util.GetASINDetailsParamBuilder;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.HttpException;

/**
 * Client of the GetCustomerReviews service, which returns the review summary of a title and its
 * most helpful reviews.
 */
@Singleton
public class GetCustomerReviewsServiceClient extends AbstractServiceClient<CustomerReviewCollection> {

    private static final String NAME = "GetCustomerReviews";
    private static final String URI = "catalog/GetCustomerReviews";

    @Inject
    public GetCustomerReviewsServiceClient() {
        super(newCaller(ServiceClientSharedComponents.getInstance()));
    }

    private static HttpCaller<CustomerReviewCollection> newCaller(
            @Nonnull final ServiceClientSharedComponents sharedComponents) {
        return sharedComponents.<CustomerReviewCollection>newHttpCallerBuilder()
                .withName(NAME)
                .withResponseParser(new CustomerReviewCollectionParser())
                .withAggressivePolicy()
                .withNoRetryClient()
                .withRequestBuilder(URI, HttpCallerBuilder.HttpRequestType.GET)
                .build();
    }

    /**
     * @param asin the title.
     * @return the reviews, or null if the title has no review summary.
     * @throws AVODRemoteException if the service answers with an error.
     * @throws HttpException if the call fails.
     */
    @Nullable
    public CustomerReviewCollection getCustomerReviews(@Nonnull final String asin)
            throws AVODRemoteException, HttpException {
        Preconditions.checkNotNull(asin, "asin");
        final Map<String, String> parameters = Maps.newHashMap();
        parameters.put("version", "2");
        parameters.put("asin", asin);
        parameters.put(GetASINDetailsParamBuilder.Keys.NUM_CUSTOMER_REVIEWS,
                Integer.toString(GetASINDetailsParamBuilder.MAX_NUM_CUSTOMER_REVIEW));
        parameters.put(GetASINDetailsParamBuilder.Keys.CUSTOMER_REVIEWS_SORT_BY,
                GetASINDetailsParamBuilder.CustomerReviewSortType.HELPFUL_VOTES_DESC.get());
        return execute(parameters);
    }
}
