/*
 * Creates clickstream batch events for the event manager and picks, for each event, either the
 * legacy sender or the JSON sender. onAppInitialization registers this factory for the batch event
 * type. createEvent then reads the config, builds a retry policy from its maximum retries and
 * hands the shared connection, helper and chosen client to the new event. Every event this factory
 * creates shares the one batching helper built in the constructor.
 */
package com.amazon.avod.clickstream.logger.event;

import com.amazon.avod.app.OnAppInitialization;
import com.amazon.avod.config.ClickstreamConfig;
import com.amazon.avod.config.ClickstreamConfigSupplier;
import com.amazon.avod.events.Event;
import com.amazon.avod.events.EventData;
import com.amazon.avod.events.EventManager;
import com.amazon.avod.events.EventModelFactory;
import com.amazon.avod.events.EventPolicy;
import com.amazon.avod.events.EventType;
import com.amazon.avod.events.batch.BatchedEventConfig;
import com.amazon.avod.events.batch.BatchedEventHelper;
import com.amazon.avod.events.batch.BatchedEventPolicy;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.service.ReportClickstreamServiceClient;
import com.amazon.avod.service.ReportUsageClickstreamServiceClient;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * Factory class to create a Clickstream batched event.
 */
public class ClickstreamBatchedEventFactory implements EventModelFactory, OnAppInitialization {
    /**
     * Field initializers run before the constructor body, so the supplier is already set when the
     * constructor wraps it in the batch config.
     */
    private final ClickstreamConfigSupplier mClickstreamConfigSupplier = ClickstreamConfigSupplier.getInstance();
    private final EventManager mEventManager = EventManager.getInstance();
    private final DataConnection mDataConnection;
    private final ReportUsageClickstreamServiceClient mServiceClient;
    private final ReportClickstreamServiceClient mLegacyServiceClient;
    private final BatchedEventHelper mBatchedEventHelper;

    /**
     * Default constructor.
     *
     * @param dataConnection        Data connection instance.
     * @param serviceClient         {@link ReportUsageClickstreamServiceClient} service client.
     * @param legacyServiceClient   {@link ReportClickstreamServiceClient} legacy service client.
     */
    @Inject
    public ClickstreamBatchedEventFactory(@Nonnull final DataConnection dataConnection,
                                          @Nonnull final ReportUsageClickstreamServiceClient serviceClient,
                                          @Nonnull final ReportClickstreamServiceClient legacyServiceClient) {
        mDataConnection = dataConnection;
        mServiceClient = serviceClient;
        mLegacyServiceClient = legacyServiceClient;

        // The helper gets a wrapper over the supplier rather than a fixed size, so the batch size
        // it reads follows the supplier's current config.
        final BatchedEventConfig batchedEventConfig = new ClickstreamBatchedEventConfig(mClickstreamConfigSupplier);
        mBatchedEventHelper = new BatchedEventHelper(batchedEventConfig);
    }

    @Override
    public void onAppInitialization() {
        // Until this runs, the manager has no factory for the batch type; this call ties that type
        // to createEvent.
        mEventManager.registerEventType(EventType.CLSM_BATCH, this);
    }

    @Override
    public Event createEvent(@Nonnull final EventData eventData) {
        // Read once per event, so the legacy choice, the retry count and the config passed to the
        // event all come from the same object, and the event keeps that object afterwards.
        final ClickstreamConfig clickstreamConfig = mClickstreamConfigSupplier.get();

        final EventPolicy eventPolicy = new BatchedEventPolicy(clickstreamConfig.getMaxRetries());

        // When useLegacyApi is true, the query-parameter sender gets the legacy client; otherwise
        // the JSON sender gets the usage client.
        return (clickstreamConfig.useLegacyApi())
                ? new LegacyClickstreamBatchedEvent(eventData, eventPolicy, mDataConnection, clickstreamConfig, mBatchedEventHelper,
                mLegacyServiceClient) : new ClickstreamBatchedEvent(eventData, eventPolicy, mDataConnection, clickstreamConfig,
                mBatchedEventHelper, mServiceClient);
    }
}
