package com.amazon.avod.events;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Storage of {@link EventData}.
 */
public interface EventPersistance {
    /**
     * Stores a new event (id -1), which then gets its id, or updates a stored one.
     *
     * @return true if the event was written.
     */
    boolean persistEvent(@Nonnull EventData event);

    /**
     * @return true if the stored event was removed.
     */
    boolean deleteEvent(@Nonnull EventData event);

    /**
     * @return the event with this id, or null if there is none.
     */
    @Nullable
    EventData getEvent(long id);

    /**
     * @return the events that match the query, in a list the caller may change.
     */
    @Nonnull
    List<EventData> getEvents(@Nonnull EventQueryRequest query);

    /**
     * Releases the underlying storage; later calls open it again.
     */
    void close();
}
