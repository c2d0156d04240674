package com.amazon.avod.clickstream.logger.event;

import com.amazon.avod.config.ClickstreamConfig;
import com.amazon.avod.events.AbstractEvent;
import com.amazon.avod.events.EventData;
import com.amazon.avod.events.EventPersistance;
import com.amazon.avod.events.EventPolicy;
import com.amazon.avod.events.batch.BatchedEventHelper;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A single clickstream event. Processing it puts it into a batch event
 * ({@link ClickstreamBatchedEvent}), which reports it together with the other events of the batch.
 */
public class ClickstreamEvent extends AbstractEvent {
    private final ClickstreamConfig mClickstreamConfig;
    private final BatchedEventHelper mBatchedEventHelper;

    /**
     * @param eventData stored form of the event.
     * @param eventPolicy policy of the event.
     * @param clickstreamConfig current clickstream configuration.
     * @param batchedEventHelper helper that adds the event to a batch.
     */
    public ClickstreamEvent(@Nonnull final EventData eventData,
                            @Nonnull final EventPolicy eventPolicy,
                            @Nonnull final ClickstreamConfig clickstreamConfig,
                            @Nonnull final BatchedEventHelper batchedEventHelper) {
        super(eventData, eventPolicy);
        mClickstreamConfig = Preconditions.checkNotNull(clickstreamConfig, "clickstreamConfig");
        mBatchedEventHelper = Preconditions.checkNotNull(batchedEventHelper, "batchedEventHelper");
    }

    @Override
    @Nonnull
    public ProcessResponse process(final EventPersistance eventPersistence) {
        // An event too old to be reported fails, so its policy drops it.
        if (getAgeMillis() >= mClickstreamConfig.getEventExpiryAgeMillis()) {
            DLog.devf("Discarding expired clickstream event %s.", this);
            return ProcessResponse.FAILED;
        }
        return mBatchedEventHelper.addToBatchedEvent(eventPersistence, this)
                ? ProcessResponse.SUCCESS : ProcessResponse.FAILED;
    }
}
