package com.amazon.avod.events;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The stored form of an event: what {@link EventPersistance} reads and writes.
 */
public interface EventData {
    /**
     * @return the row id of the event, or -1 if it has not been stored yet.
     */
    long getId();

    /**
     * @param id the row id assigned when the event was stored.
     */
    void setId(long id);

    @Nonnull
    EventType getType();

    @Nullable
    String getName();

    @Nullable
    String getSessionId();

    @Nonnull
    EventPriority getPriority();

    /**
     * @return a free-form tag used to find events (for example an ASIN, or the state of a batch).
     */
    @Nullable
    String getTag();

    void setTag(@Nullable String tag);

    /**
     * @return the payload of the event, usually JSON.
     */
    @Nullable
    String getBody();

    void setBody(@Nullable String body);

    /**
     * @return when the event was created, from {@link System#currentTimeMillis()}.
     */
    long getTimestamp();

    /**
     * @return how long ago the event was created, in milliseconds.
     */
    long getAgeMillis();

    int getRetryCount();

    void incrementRetryCount();

    /**
     * @return true once the event has been handled and only waits to be deleted.
     */
    boolean isProcessed();

    /**
     * Marks the event as handled; processed events are not processed again.
     */
    void setProcessed();
}
