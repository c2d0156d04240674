package com.amazon.avod.service;

import com.amazon.avod.ServiceClientSharedComponents;
import com.amazon.avod.http.service.HttpCaller;
import com.amazon.avod.net.JSONResponseParser;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONObject;

/**
 * Client of the UpdateStream service, which records the watch position of a title, for updates
 * that may be lost: a failed call is not repeated.
 */
@Singleton
public class UpdateStreamNoRetryServiceClient extends AbstractServiceClient<JSONObject> {

    static final String URI = "usage/UpdateStream";
    private static final String NAME = "UpdateStreamNoRetry";

    @Inject
    public UpdateStreamNoRetryServiceClient() {
        super(newCaller(ServiceClientSharedComponents.getInstance()));
    }

    private static HttpCaller<JSONObject> newCaller(@Nonnull final ServiceClientSharedComponents sharedComponents) {
        return sharedComponents.<JSONObject>newHttpCallerBuilder()
                .withName(NAME)
                .withResponseParser(new JSONResponseParser())
                .withNoRetryPolicy()
                .withNoRetryClient()
                .withRequestBuilder(URI, HttpCallerBuilder.HttpRequestType.GET)
                .build();
    }
}
