package com.amazon.avod.events.batch;

import com.amazon.avod.events.DefaultEventPolicy;
import com.amazon.avod.events.Event;
import com.amazon.avod.events.EventData;
import com.amazon.avod.events.EventPersistance;
import com.amazon.avod.util.DLog;

import java.util.List;

/**
 * Use this policy for batching events together.  In particular, it ensures that retries are going to
 * lead eventually to actually having failures and that successfully executed batches get
 * all child events removed from the DB.
 */
public class BatchedEventPolicy extends DefaultEventPolicy {

    /**
     * @param maxRetries number of retries of an individual event before it is dropped.
     */
    public BatchedEventPolicy(final int maxRetries) {
        super(maxRetries);
    }

    @Override
    public void onFailure(final Event event, final EventPersistance eventPersistence) {
        try {
            // Below the limit, the retry count is raised and the batch is stored for another
            // attempt. Once the count reaches maxRetries, the batch and all its children are
            // deleted instead.
            if (event.getRetryCount() < getMaxRetries()) {
                event.incrementRetryCount();
                eventPersistence.persistEvent(event);
            } else {
                DLog.errorf("Failure updating %s; max retries %s exceeded, dropping event", event, getMaxRetries());
                deleteBatch(event, eventPersistence);
            }
        } finally {
            eventPersistence.close();
        }
    }

    @Override
    public void onSuccess(final Event event, final EventPersistance eventPersistence) {
        deleteBatch(event, eventPersistence);
        DLog.dev(event, " successfully processed.");
    }

    private void deleteBatch(final Event event, final EventPersistance eventPersistence) {
        // Throws IllegalStateException for any event that is not a BatchedEvent, before anything
        // is deleted.
        BatchedEvent batchedEvent = ensureBatchedEvent(event);
        List<EventData> childEvents = batchedEvent.getChildEvents(eventPersistence);

        // Only children still found in the DB are deleted; the batch row itself is removed last.
        for (EventData childEvent : childEvents) {
            eventPersistence.deleteEvent(childEvent);
        }
        eventPersistence.deleteEvent(event);
    }

    private BatchedEvent ensureBatchedEvent(final Event event) {
        if (!(event instanceof BatchedEvent)) {
            throw new IllegalStateException("This policy is only usable "
                    + "with batched events.");
        }
        return (BatchedEvent) event;
    }
}
