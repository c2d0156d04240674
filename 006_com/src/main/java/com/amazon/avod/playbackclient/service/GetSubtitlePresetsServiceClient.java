/*
 * Fetches subtitle presets from the service with a single HTTP GET to the subtitle/GetPresets path
 * and parses the reply into SubtitlePresets. The HTTP caller is assembled once in the constructor
 * from the shared service components and reused by every call.
 */
package com.amazon.avod.playbackclient.service;

import com.amazon.avod.ServiceClientSharedComponents;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.http.service.HttpCaller;
import com.amazon.avod.playbackclient.net.GetSubtitlePresetsResponseParser;
import com.amazon.avod.playbackclient.subtitle.SubtitlePresets;
import com.amazon.avod.service.AbstractServiceClient;
import com.amazon.avod.service.HttpCallerBuilder;

import javax.annotation.Nullable;

import org.apache.http.HttpException;

public class GetSubtitlePresetsServiceClient extends AbstractServiceClient<SubtitlePresets> {
    private static final String NAME = "GetPresets";
    private static final String URI = "subtitle/GetPresets";

    public GetSubtitlePresetsServiceClient() {
        super(newCaller(ServiceClientSharedComponents.getInstance()));
    }

    private static HttpCaller<SubtitlePresets> newCaller(final ServiceClientSharedComponents serviceClientContext) {
        return serviceClientContext.newHttpCallerBuilder()
                .withName(NAME)
                .withResponseParser(new GetSubtitlePresetsResponseParser())
                .withAggressivePolicy()
                .withNoRetryClient()
                .withRequestBuilder(URI, HttpCallerBuilder.HttpRequestType.GET)
                .build();
    }

    /**
     * Runs the request through the base class execute(). Remote and HTTP failures are thrown to
     * the caller, and the result may be null.
     */
    @Nullable
    public SubtitlePresets getSubtitlePresets() throws AVODRemoteException, HttpException {
        return this.execute();
    }
}
