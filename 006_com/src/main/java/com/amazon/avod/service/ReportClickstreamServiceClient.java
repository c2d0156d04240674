package com.amazon.avod.service;

import com.amazon.avod.ServiceClientSharedComponents;
import com.amazon.avod.http.service.HttpCaller;
import com.amazon.avod.net.IgnoreResponseParser;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Client of the legacy ReportClickstream service, which takes a batch of clickstream actions as
 * form parameters. Its answer carries nothing but the status.
 */
@Singleton
public class ReportClickstreamServiceClient extends AbstractServiceClient<Void> {

    private static final String NAME = "ReportClickstream";
    private static final String URI = "usage/ReportClickstream";

    @Inject
    public ReportClickstreamServiceClient() {
        super(newCaller(ServiceClientSharedComponents.getInstance()));
    }

    private static HttpCaller<Void> newCaller(@Nonnull final ServiceClientSharedComponents sharedComponents) {
        // The batch stays stored until a call succeeds, so a failed call is not repeated here.
        return sharedComponents.<Void>newHttpCallerBuilder()
                .withName(NAME)
                .withResponseParser(new IgnoreResponseParser())
                .withNoRetryPolicy()
                .withNoRetryClient()
                .withRequestBuilder(URI, HttpCallerBuilder.HttpRequestType.POST)
                .build();
    }
}
