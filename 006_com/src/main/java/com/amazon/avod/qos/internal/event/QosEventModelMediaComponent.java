package com.amazon.avod.qos.internal.event;

import com.amazon.avod.ServiceClientSharedComponents;
import com.amazon.avod.events.DefaultEventPolicy;
import com.amazon.avod.events.Event;
import com.amazon.avod.events.EventData;
import com.amazon.avod.events.EventManager;
import com.amazon.avod.events.EventModelFactory;
import com.amazon.avod.events.EventPersistance;
import com.amazon.avod.events.EventPolicy;
import com.amazon.avod.events.EventType;
import com.amazon.avod.events.ServiceCallEvent;
import com.amazon.avod.http.service.HttpServiceClientRequest;
import com.amazon.avod.http.service.HttpServiceClientRequestBuilder;
import com.amazon.avod.media.framework.MediaComponent;
import com.amazon.avod.net.IgnoreResponseParser;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.qos.QoSConfig;
import com.amazon.avod.service.AbstractServiceClient;
import com.amazon.avod.service.HttpCallerBuilder;
import com.amazon.avod.util.JSONUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The model of the {@link EventType#QOS} events: registers with the {@link EventManager} when the
 * media system starts, and sends each queued QoS event to the QoS service (usage/ReportEvent), its
 * metrics as the call's parameters, once a data connection is available.
 */
@Singleton
public class QosEventModelMediaComponent implements MediaComponent, EventModelFactory {
    static final String URI = "usage/ReportEvent";
    private static final String NAME = "ReportEvent";

    private final DataConnection mDataConnection;
    private final EventManager mEventManager;
    private final EventPolicy mEventPolicy;
    private ReportEventServiceClient mServiceClient;

    @Inject
    public QosEventModelMediaComponent(@Nonnull final DataConnection dataConnection) {
        this(dataConnection, EventManager.getInstance(), QoSConfig.INSTANCE);
    }

    @VisibleForTesting
    QosEventModelMediaComponent(@Nonnull final DataConnection dataConnection,
                                @Nonnull final EventManager eventManager,
                                @Nonnull final QoSConfig qosConfig) {
        mDataConnection = Preconditions.checkNotNull(dataConnection, "dataConnection");
        mEventManager = Preconditions.checkNotNull(eventManager, "eventManager");
        mEventPolicy = new DefaultEventPolicy(qosConfig.getEventMaxRetries());
    }

    @Override
    public void initialize() {
        mEventManager.registerEventType(EventType.QOS, this);
    }

    @Override
    public Event createEvent(@Nonnull final EventData eventData) {
        return new QosEvent(eventData, mEventPolicy, mDataConnection, getServiceClient());
    }

    private synchronized ReportEventServiceClient getServiceClient() {
        if (mServiceClient == null) {
            mServiceClient = new ReportEventServiceClient();
        }
        return mServiceClient;
    }

    /**
     * One queued QoS event.
     */
    private static final class QosEvent extends ServiceCallEvent<Void> {
        private final ReportEventServiceClient mServiceClient;

        QosEvent(@Nonnull final EventData eventData, @Nonnull final EventPolicy eventPolicy,
                 @Nonnull final DataConnection dataConnection, @Nonnull final ReportEventServiceClient serviceClient) {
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
            return HttpServiceClientRequestBuilder.newBuilder()
                    .withRequestParameters(JSONUtils.transformStringBodyToHash(getBody()))
                    .build();
        }
    }

    /**
     * The ReportEvent call; a failed call is not repeated here, the event policy retries it.
     */
    private static final class ReportEventServiceClient extends AbstractServiceClient<Void> {
        ReportEventServiceClient() {
            super(ServiceClientSharedComponents.getInstance().<Void>newHttpCallerBuilder()
                    .withName(NAME)
                    .withResponseParser(new IgnoreResponseParser())
                    .withNoRetryPolicy()
                    .withNoRetryClient()
                    .withRequestBuilder(URI, HttpCallerBuilder.HttpRequestType.POST)
                    .build());
        }
    }
}
