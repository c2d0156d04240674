package com.amazon.avod.events;

import javax.annotation.Nonnull;

/**
 * A method, rule, or group of rules for implementing each {@link EventManager} transaction
 * based on the {@link Event} performed.
 *
 * Event implementation can reuse this basic expectation that the required methods to process
 * the events can be applied for the events based on corrections made, if any, during the
 * transaction lifecycle.
 */
public interface EventPolicy {
    /**
     * Persist the event for the event manager transaction.
     *
     * @param event the currently active event being processed and managed.
     * @param eventPersistence the access directly to the underlying database layer.
     */
    void persistEvent(@Nonnull final Event event, @Nonnull final EventPersistance eventPersistence);

    /**
     * The event transaction was operated as expected without any failures to process.
     *
     * @param event the currently active event being processed and managed.
     * @param eventPersistence the access directly to the underlying database layer.
     */
    void onSuccess(@Nonnull final Event event, @Nonnull final EventPersistance eventPersistence);

    /**
     * The event transaction was not successfully executed.
     *
     * @param event the currently active event being processed and managed.
     * @param eventPersistence the access directly to the underlying database layer.
     */
    void onFailure(@Nonnull final Event event, @Nonnull final EventPersistance eventPersistence);
}
