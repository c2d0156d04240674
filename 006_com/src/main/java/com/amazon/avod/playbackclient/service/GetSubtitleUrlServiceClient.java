package com.amazon.avod.playbackclient.service;

import com.amazon.avod.ServiceClientSharedComponents;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.http.service.HttpCaller;
import com.amazon.avod.net.JSONResponseParser;
import com.amazon.avod.service.AbstractServiceClient;
import com.amazon.avod.service.HttpCallerBuilder;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import org.apache.http.HttpException;
import org.json.JSONObject;

import javax.annotation.Nonnull;

/**
 * Client of the subtitle/GetSubtitleUrls service, which lists the subtitle files of a title (one URL
 * per language) under its "subtitles" object.
 */
public class GetSubtitleUrlServiceClient extends AbstractServiceClient<JSONObject> {
    private static final String NAME = "GetSubtitleUrls";
    private static final String URI = "subtitle/GetSubtitleUrls";
    private static final String ASIN_PARAMETER = "asin";

    public GetSubtitleUrlServiceClient() {
        super(newCaller(ServiceClientSharedComponents.getInstance()));
    }

    /**
     * Like the presets call, a failed request is not repeated.
     */
    private static HttpCaller<JSONObject> newCaller(final ServiceClientSharedComponents serviceClientContext) {
        return serviceClientContext.newHttpCallerBuilder()
                .withName(NAME)
                .withResponseParser(new JSONResponseParser())
                .withAggressivePolicy()
                .withNoRetryClient()
                .withRequestBuilder(URI, HttpCallerBuilder.HttpRequestType.GET)
                .build();
    }

    /**
     * @param titleId The title.
     * @return The answer's body.
     */
    @Nonnull
    public JSONObject getSubtitleUrl(@Nonnull final String titleId) throws AVODRemoteException, HttpException {
        Preconditions.checkNotNull(titleId, "titleId");
        final JSONObject body = execute(ImmutableMap.of(ASIN_PARAMETER, titleId));
        if (body == null) {
            throw new AVODRemoteException("GetSubtitleUrls answer has no body", null);
        }
        return body;
    }
}
