package com.amazon.avod.events;

import com.google.common.annotations.VisibleForTesting;

import javax.annotation.Nonnull;

/**
 * Discard deprecated events.
 */
public class DeprecatedEvent extends AbstractEvent implements Event {
    /**
     * Create the Event from inbound {@link EventData}.
     *
     * This postable will silently discard processing.
     *
     * @param eventData used to represent the Event.
     */
    public DeprecatedEvent(final EventData eventData) {
        this(eventData, new DefaultEventPolicy(0));
    }

    /**
     * Create the Event from inbound {@link EventData}.
     *
     * This postable will silently discard processing.
     *
     * @param eventData used to represent the Event.
     * @param eventPolicy injected {@link EventPolicy} object
     */
    @VisibleForTesting
    DeprecatedEvent(final EventData eventData, final EventPolicy eventPolicy) {
        super(eventData, eventPolicy);
    }

    @Override
    public
    @Nonnull
    ProcessResponse process(final EventPersistance persistence) {
        // Does no work and always reports SUCCESS. EventManager then runs the policy's onSuccess,
        // so the event is treated as handled rather than retried.
        return ProcessResponse.SUCCESS;
    }
}
