package com.amazon.avod.events;

import javax.annotation.Nonnull;

/**
 * Creates the {@link Event} that handles stored {@link EventData} of one {@link EventType}.
 */
public interface EventModelFactory {
    /**
     * @param eventData the stored event.
     * @return the event that processes it.
     */
    Event createEvent(@Nonnull EventData eventData);
}
