package com.amazon.avod.events.batch;

import com.amazon.avod.events.EventPriority;
import com.amazon.avod.events.EventType;

/**
 * How the batches of one kind of event are made.
 */
public interface BatchedEventConfig {
    /**
     * @return how many children a batch holds at most.
     */
    int getMaxBatchSize();

    /**
     * @return the type of the batch events.
     */
    EventType getEventType();

    /**
     * @return the name of the batch events.
     */
    String getEventName();

    /**
     * @return the priority of the batch events.
     */
    EventPriority getEventPriority();
}
