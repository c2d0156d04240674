package com.amazon.avod.events;

import javax.annotation.Nonnull;

/**
 * Basic event type implements {@link EventData} and all methods listed here.
 * Strategy for managing the lifecycle and how it is performed is separated
 * from {@link EventData} so persistable or queueable methods do not expose how to implement
 * policies.
 */
public interface Event extends EventData {
    /**
     *  Procecsing that occurs within the {@link EventManager} after {@link #queue(EventPersistance)}.
     */
    public enum ProcessResponse {
        /**
         * EventManager calls the policy's onSuccess for SUCCESS and onFailure for FAILED. For
         * SKIPPED it calls neither, so the stored row is left as it is and stays unprocessed for a
         * later run to pick up.
         */
        SUCCESS, FAILED, SKIPPED
    }

    /**
     * Persist an event prior to posting.
     *
     * This method should contain all business logic to persist the model.
     *
     * @param persistence the access to database.
     */
    void queue(final EventPersistance persistence);

    /**
     * Takes the appropriate action and completes any network requests.
     *
     * The implementation of this class should contain an already encapsulated
     * model of the action being performed and completes any network requests
     * that may be required to fulfill the request.  Derived classes must be sure
     * that all exceptions are caught to prevent crashing the master EventManager thread.
     *
     * @param eventPersistence the access to database.
     * @return a status of the event processing.
     */
    @Nonnull ProcessResponse process(final EventPersistance eventPersistence);

    /**
     * Retrieve the {@link EventPolicy} used to process events.
     *
     * @return the policy to contextually takeback corrective actions.
     */
    @Nonnull EventPolicy getPolicy();
}
