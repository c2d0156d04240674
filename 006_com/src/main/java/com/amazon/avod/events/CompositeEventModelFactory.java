package com.amazon.avod.events;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Top-level factory for all events.
 *
 * This factory manages a Map of event types to the factories that create them.
 */
@ThreadSafe
public class CompositeEventModelFactory implements EventModelFactory {

    /**
     * A concurrent map lets event types be registered and looked up from different threads without
     * extra locking.
     */
    private final Map<EventType, EventModelFactory> mMap = Maps.newConcurrentMap();

    /**
     * Registers a mapping of an event type to the discrete factory responsible for
     * creating it.
     *
     * @param eventType the {@link EventType} to register.
     * @param eventFactory the factory instance that will create the {@link Event}.
     * @throws IllegalStateException if the eventType has already been registered.
     */
    public void registerEventType(@Nonnull final EventType eventType,
            @Nonnull final EventModelFactory eventFactory) {
        Preconditions.checkNotNull(eventType);
        Preconditions.checkNotNull(eventFactory);

        // A repeated registration still replaces the earlier factory before the state check
        // throws.
        final EventModelFactory oldValue = mMap.put(eventType, eventFactory);
        Preconditions.checkState(oldValue == null,
                "Event type %s was already registered.", eventType);
    }

    @Override
    public Event createEvent(@Nonnull final EventData eventData) {
        Preconditions.checkNotNull(eventData);

        final EventModelFactory factory = mMap.get(eventData.getType());

        // DEPRECATED always yields a DeprecatedEvent, even with no factory registered for it. Any
        // other unregistered type returns null, and callers must handle that.
        return eventData.getType() == EventType.DEPRECATED ? new DeprecatedEvent(eventData)
                : factory != null ? factory.createEvent(eventData) : null;
    }
}
