/*
 * Adapts the clickstream config for the batching helper. It reports the batch event type, low
 * priority and an empty name, and it reads the maximum batch size from the supplier on every call
 * rather than capturing it once.
 */
package com.amazon.avod.clickstream.logger.event;

import com.amazon.avod.config.ClickstreamConfigSupplier;
import com.amazon.avod.events.EventPriority;
import com.amazon.avod.events.EventType;
import com.amazon.avod.events.batch.BatchedEventConfig;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Event batch config for batched clickstream events
 */
public class ClickstreamBatchedEventConfig implements BatchedEventConfig {
    /**
     * The supplier is kept instead of a config object, so getMaxBatchSize asks it again on each
     * call.
     */
    private final ClickstreamConfigSupplier mClickstreamConfigSuplier;

    /**
     * Constructor.
     *
     * @param clickstreamConfigSupplier Config instance, called every {@link #getMaxBatchSize()}
     */
    public ClickstreamBatchedEventConfig(@Nonnull final ClickstreamConfigSupplier clickstreamConfigSupplier) {
        mClickstreamConfigSuplier = Preconditions.checkNotNull(clickstreamConfigSupplier);
    }

    @Override
    public int getMaxBatchSize() {
        return mClickstreamConfigSuplier.get().getMaxBatchSize();
    }

    @Override
    public EventType getEventType() {
        return EventType.CLSM_BATCH;
    }

    @Override
    public String getEventName() {
        return "";
    }

    @Override
    public EventPriority getEventPriority() {
        return EventPriority.Low;
    }
}
