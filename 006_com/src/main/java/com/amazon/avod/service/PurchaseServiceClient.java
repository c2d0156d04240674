package com.amazon.avod.service;

import com.amazon.avod.ServiceClientSharedComponents;
import com.amazon.avod.http.service.HttpCaller;
import com.amazon.avod.net.JSONResponseParser;
import com.amazon.avod.util.AVODSynchronousServiceRequest;

import java.util.HashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONObject;

/**
 * Client to the AIV purchase service.
 */
@Singleton
public class PurchaseServiceClient extends AbstractServiceClient<JSONObject> {

    private static final String NAME = "Purchase";

    private static final String URI = "library/Purchase";

    /**
     * Allows dagger to create this object.
     */
    @Inject
    public PurchaseServiceClient() {
        // The caller has to exist before the superclass constructor runs, so it comes from a
        // static factory built on the shared components singleton.
        super(newCaller(ServiceClientSharedComponents.getInstance()));
    }
    
    /**
     * Purchases use no retry policy and the no-retry client, so a failed purchase request is sent
     * only once.
     */
    private static HttpCaller<JSONObject> newCaller(final ServiceClientSharedComponents serviceClientContext) {
        return serviceClientContext.newHttpCallerBuilder()
            .withName(NAME)
            .withResponseParser(new JSONResponseParser())
            .withNoRetryPolicy()
            .withNoRetryClient()
            .withRequestBuilder(URI, HttpCallerBuilder.HttpRequestType.GET)
            .build();
    }

    /**
     * Purchase the title represented by the given ASIN with the provided associate tag and purchase PIN.
     * If <code>aivPurchasePin</code> or <code>associateTag</code> is null, it will not be included in the request.
     * 
     * @param asin
     *          The ASIN of the title to purchase.
     * @param associateTag
     *          The associate tag for this purchase, or null if not set.
     * @param aivPurchasePin
     *          The purchase PIN, or null if not set.
     * @return
     *          The service response for this purchase request.
     */
    @Nonnull
    public AVODSynchronousServiceRequest.ServiceResponse<JSONObject> purchase(
        final String asin,
        @Nullable final String associateTag,
        @Nullable final String aivPurchasePin) {

        // Optional values go in only when non-null, so the request never carries a "pin" or
        // "associateTag" key without a value.
        final HashMap<String, String> parameters = new HashMap<String, String>();
        if (aivPurchasePin != null) {
            parameters.put("pin", aivPurchasePin);
        }
        parameters.put("asin", asin);
        if (associateTag != null) {
            parameters.put("associateTag", associateTag);
        }
        // Optimistic fulfillment is always requested as "false"; callers cannot change it.
        parameters.put("requestOptimisticFulfillment", "false");

        // The response is returned directly to the caller rather than posted to a handler.
        return new AVODSynchronousServiceRequest<JSONObject>(parameters, this).makeRequest();
    }
}
