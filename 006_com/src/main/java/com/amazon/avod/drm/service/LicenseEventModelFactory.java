package com.amazon.avod.drm.service;

import com.amazon.avod.ServiceClientSharedComponents;
import com.amazon.avod.events.DefaultEventPolicy;
import com.amazon.avod.events.Event;
import com.amazon.avod.events.EventData;
import com.amazon.avod.events.EventModelFactory;
import com.amazon.avod.events.EventPersistance;
import com.amazon.avod.events.EventPolicy;
import com.amazon.avod.events.EventPriority;
import com.amazon.avod.events.EventType;
import com.amazon.avod.events.ServiceCallEvent;
import com.amazon.avod.events.data.BaseEventData;
import com.amazon.avod.http.service.HttpServiceClientRequest;
import com.amazon.avod.http.service.HttpServiceClientRequestBuilder;
import com.amazon.avod.net.ATVServiceResponseParser;
import com.amazon.avod.net.IgnoreResponseParser;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.service.AbstractServiceClient;
import com.amazon.avod.service.HttpCallerBuilder;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.JSONUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates the {@link EventType#Licensing} events: release, bulk release and consumption of
 * licenses, each sent to its licensing service call once a data connection is available. The
 * event body holds the call's parameters as a JSON object.
 */
@Singleton
public class LicenseEventModelFactory implements EventModelFactory {
    private static final String RELEASE_EVENT_NAME = "ReleaseLicense";
    private static final String BULK_RELEASE_EVENT_NAME = "BulkReleaseLicense";
    private static final String CONSUME_EVENT_NAME = "ConsumeLicense";

    /** Service call of each event name. */
    private static final ImmutableMap<String, String> SERVICE_URIS = ImmutableMap.of(
            RELEASE_EVENT_NAME, "licensing/Release",
            BULK_RELEASE_EVENT_NAME, "licensing/BulkRelease",
            CONSUME_EVENT_NAME, "licensing/Consume");

    private static final int MAX_RETRIES = 3;

    private final DataConnection mDataConnection;
    private final EventPolicy mEventPolicy = new DefaultEventPolicy(MAX_RETRIES);
    private final Map<String, LicenseServiceClient> mServiceClients = Maps.newHashMap();

    @Inject
    public LicenseEventModelFactory(@Nonnull final DataConnection dataConnection) {
        mDataConnection = Preconditions.checkNotNull(dataConnection, "dataConnection");
    }

    @Override
    public Event createEvent(@Nonnull final EventData eventData) {
        final String uri = SERVICE_URIS.get(eventData.getName());
        Preconditions.checkArgument(uri != null, "Unknown licensing event %s", eventData.getName());
        return new LicenseEvent(eventData, mEventPolicy, mDataConnection, getServiceClient(eventData.getName(), uri));
    }

    private synchronized LicenseServiceClient getServiceClient(@Nonnull final String eventName, @Nonnull final String uri) {
        LicenseServiceClient client = mServiceClients.get(eventName);
        if (client == null) {
            // Only a release may find no rights to release; that is not an error.
            final ATVServiceResponseParser<Void> parser = RELEASE_EVENT_NAME.equals(eventName)
                    ? new ReleaseLicenseResponseParser()
                    : new IgnoreResponseParser();
            client = new LicenseServiceClient(eventName, uri, parser);
            mServiceClients.put(eventName, client);
        }
        return client;
    }

    /**
     * @return The event releasing the license of a title.
     */
    public static EventData createReleaseEventData(@Nullable final String sessionId, @Nonnull final String asin,
                                                   @Nonnull final Map<String, String> body) {
        return newEventData(RELEASE_EVENT_NAME, sessionId, asin, body);
    }

    /**
     * @return The event releasing every license of this device.
     */
    public static EventData createBulkReleaseEventData(@Nullable final String sessionId,
                                                       @Nonnull final Map<String, String> body) {
        return newEventData(BULK_RELEASE_EVENT_NAME, sessionId, null, body);
    }

    /**
     * @return The event reporting the consumption of the download license of a title.
     */
    public static EventData createConsumeEventData(@Nullable final String sessionId, @Nonnull final String asin,
                                                   @Nonnull final Map<String, String> body) {
        return newEventData(CONSUME_EVENT_NAME, sessionId, asin, body);
    }

    private static EventData newEventData(@Nonnull final String name, @Nullable final String sessionId,
                                          @Nullable final String asin, @Nonnull final Map<String, String> body) {
        return new BaseEventData(EventType.Licensing, name, sessionId, EventPriority.Medium, asin,
                JSONUtils.getMapAsJsonString(body));
    }

    /**
     * A queued licensing call.
     */
    private static final class LicenseEvent extends ServiceCallEvent<Void> {
        private final LicenseServiceClient mServiceClient;

        LicenseEvent(@Nonnull final EventData eventData, @Nonnull final EventPolicy eventPolicy,
                     @Nonnull final DataConnection dataConnection, @Nonnull final LicenseServiceClient serviceClient) {
            super(eventData, eventPolicy, dataConnection);
            mServiceClient = serviceClient;
        }

        @Nonnull
        @Override
        protected AbstractServiceClient<Void> getClient() {
            return mServiceClient;
        }

        @Nonnull
        @Override
        protected HttpServiceClientRequest createRequest(@Nonnull final EventPersistance persistence) {
            DLog.devf("Sending licensing event %s for %s", getName(), getTag());
            return HttpServiceClientRequestBuilder.newBuilder()
                    .withRequestParameters(JSONUtils.transformStringBodyToHash(getBody()))
                    .build();
        }
    }

    /**
     * The client of one licensing service call; failed calls are not repeated here, the event
     * policy retries them.
     */
    private static final class LicenseServiceClient extends AbstractServiceClient<Void> {
        LicenseServiceClient(@Nonnull final String name, @Nonnull final String uri,
                             @Nonnull final ATVServiceResponseParser<Void> parser) {
            super(ServiceClientSharedComponents.getInstance().<Void>newHttpCallerBuilder()
                    .withName(name)
                    .withResponseParser(parser)
                    .withNoRetryPolicy()
                    .withNoRetryClient()
                    .withRequestBuilder(uri, HttpCallerBuilder.HttpRequestType.POST)
                    .build());
        }
    }
}
