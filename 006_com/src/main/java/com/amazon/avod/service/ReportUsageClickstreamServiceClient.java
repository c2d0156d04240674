package com.amazon.avod.service;

import com.amazon.avod.ServiceClientSharedComponents;
import com.amazon.avod.http.service.HttpCaller;
import com.amazon.avod.net.JSONResponseParser;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONObject;

/**
 * Client of the ReportUsageClickstream service, which takes a batch of clickstream events as a
 * JSON request body.
 */
@Singleton
public class ReportUsageClickstreamServiceClient extends AbstractServiceClient<JSONObject> {

    private static final String NAME = "ReportUsageClickstream";
    private static final String URI = "usage/ReportUsageClickstream";

    @Inject
    public ReportUsageClickstreamServiceClient() {
        super(newCaller(ServiceClientSharedComponents.getInstance()));
    }

    private static HttpCaller<JSONObject> newCaller(@Nonnull final ServiceClientSharedComponents sharedComponents) {
        // The batch stays stored until a call succeeds, so a failed call is not repeated here.
        return sharedComponents.<JSONObject>newHttpCallerBuilder()
                .withName(NAME)
                .withResponseParser(new JSONResponseParser())
                .withNoRetryPolicy()
                .withNoRetryClient()
                .withRequestBuilder(URI, HttpCallerBuilder.HttpRequestType.POST)
                .build();
    }
}
