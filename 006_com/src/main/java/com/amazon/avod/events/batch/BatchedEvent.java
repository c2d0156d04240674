package com.amazon.avod.events.batch;

import com.amazon.avod.events.Event;
import com.amazon.avod.events.EventData;
import com.amazon.avod.events.EventPersistance;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * An {@link Event} that stands for a batch of other stored events, its children.
 */
public interface BatchedEvent extends Event {
    /**
     * @param eventPersistance the storage to read the children from.
     * @return the stored children of this batch.
     */
    @Nonnull
    List<EventData> getChildEvents(@Nonnull EventPersistance eventPersistance);
}
