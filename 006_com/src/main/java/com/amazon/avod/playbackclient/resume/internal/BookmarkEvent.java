package com.amazon.avod.playbackclient.resume.internal;

import com.amazon.avod.events.EventData;
import com.amazon.avod.events.EventPersistance;
import com.amazon.avod.events.EventPolicy;
import com.amazon.avod.events.ServiceCallEvent;
import com.amazon.avod.http.service.HttpServiceClientRequest;
import com.amazon.avod.http.service.HttpServiceClientRequestBuilder;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.service.AbstractServiceClient;
import com.amazon.avod.service.UpdateStreamNoRetryServiceClient;
import com.amazon.avod.util.JSONUtils;
import com.google.common.base.Preconditions;

import org.json.JSONObject;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * A queued bookmark: an UpdateStream request (asin, timecode, event, userWatchSessionId) kept in the
 * event store until it can be sent. Its body holds the request parameters as a JSON object.
 */
public class BookmarkEvent extends ServiceCallEvent<JSONObject> {
    private final UpdateStreamNoRetryServiceClient mServiceClient;

    /**
     * @param eventData The stored event.
     * @param eventPolicy The policy of bookmark events.
     * @param dataConnection The data connection, checked before sending.
     * @param serviceClient The UpdateStream client that sends the request once.
     */
    public BookmarkEvent(@Nonnull final EventData eventData,
                         @Nonnull final EventPolicy eventPolicy,
                         @Nonnull final DataConnection dataConnection,
                         @Nonnull final UpdateStreamNoRetryServiceClient serviceClient) {
        super(eventData, eventPolicy, dataConnection);
        mServiceClient = Preconditions.checkNotNull(serviceClient, "serviceClient");
    }

    @Nonnull
    @Override
    protected AbstractServiceClient<JSONObject> getClient() {
        return mServiceClient;
    }

    @Nonnull
    @Override
    protected HttpServiceClientRequest createRequest(@Nonnull final EventPersistance persistence) {
        final Map<String, String> parameters = JSONUtils.transformStringBodyToHash(getBody());
        return HttpServiceClientRequestBuilder.newBuilder()
                .withRequestParameters(parameters)
                .build();
    }
}
