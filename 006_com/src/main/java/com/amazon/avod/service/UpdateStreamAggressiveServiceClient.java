package com.amazon.avod.service;

import com.amazon.avod.ServiceClientSharedComponents;
import com.amazon.avod.http.service.HttpCaller;
import com.amazon.avod.net.JSONResponseParser;

import javax.annotation.Nonnull;

import org.json.JSONObject;

/**
 * Client of the UpdateStream service for updates that must arrive: a failed call is repeated under
 * the aggressive policy, through the retrying HTTP client.
 */
public class UpdateStreamAggressiveServiceClient extends AbstractServiceClient<JSONObject> {

    private static final String NAME = "UpdateStreamAggressive";

    public UpdateStreamAggressiveServiceClient() {
        super(newCaller(ServiceClientSharedComponents.getInstance()));
    }

    private static HttpCaller<JSONObject> newCaller(@Nonnull final ServiceClientSharedComponents sharedComponents) {
        return sharedComponents.<JSONObject>newHttpCallerBuilder()
                .withName(NAME)
                .withResponseParser(new JSONResponseParser())
                .withAggressivePolicy()
                .withRequestBuilder(UpdateStreamNoRetryServiceClient.URI, HttpCallerBuilder.HttpRequestType.GET)
                .build();
    }
}
