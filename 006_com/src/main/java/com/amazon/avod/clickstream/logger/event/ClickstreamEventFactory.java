package com.amazon.avod.clickstream.logger.event;

import com.amazon.avod.app.OnAppInitialization;
import com.amazon.avod.clickstream.api.ClickstreamData;
import com.amazon.avod.config.ClickstreamConfigSupplier;
import com.amazon.avod.events.DefaultEventPolicy;
import com.amazon.avod.events.EventData;
import com.amazon.avod.events.EventManager;
import com.amazon.avod.events.EventModelFactory;
import com.amazon.avod.events.EventPolicy;
import com.amazon.avod.events.EventPriority;
import com.amazon.avod.events.EventType;
import com.amazon.avod.events.batch.BatchedEventConfig;
import com.amazon.avod.events.batch.BatchedEventHelper;
import com.amazon.avod.events.data.BaseEventData;
import com.amazon.avod.util.JSONUtils;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * Factory class to create clickstream events and their event data.
 */
public class ClickstreamEventFactory implements EventModelFactory, OnAppInitialization {
    private final ClickstreamConfigSupplier mClickstreamConfigSupplier = ClickstreamConfigSupplier.getInstance();
    private final EventManager mEventManager = EventManager.getInstance();
    /**
     * A single policy instance is shared by every event this factory creates.
     */
    private final EventPolicy mEventPolicy = new DefaultEventPolicy(0);
    private final BatchedEventHelper mBatchedEventHelper;

    /**
     * Default constructor.
     */
    @Inject
    public ClickstreamEventFactory() {
        final BatchedEventConfig batchedEventConfig = new ClickstreamBatchedEventConfig(mClickstreamConfigSupplier);
        mBatchedEventHelper = new BatchedEventHelper(batchedEventConfig);
    }

    @Override
    public void onAppInitialization() {
        mEventManager.registerEventType(EventType.CLSM, this);
    }

    @Override
    public ClickstreamEvent createEvent(@Nonnull final EventData eventData) {
        // The config is read for each event, so later config changes affect new events only.
        return new ClickstreamEvent(eventData, mEventPolicy, mClickstreamConfigSupplier.get(), mBatchedEventHelper);
    }

    /**
     * Converts a {@link ClickstreamData} into a format that is expected by {@link EventData}.
     *
     * @param data Clickstream Data that needs to be passed along to the EventPersistence layer.
     * @return Data in a format that is expected by an {@link EventData}
     */
    public static EventData createEventData(@Nonnull final ClickstreamData data) {
        // The body is the data map serialized as JSON. The batched events parse it back and read
        // keys such as pageAction, pageType and refMarker.
        final String body = JSONUtils.getMapAsJsonString(data.getData());
        // Uses type CLSM, the type this factory registers for, so the manager hands these events
        // back to createEvent.
        return new BaseEventData(EventType.CLSM, "", data.getSessionId(), EventPriority.MediumLow, null, body);
    }
}
