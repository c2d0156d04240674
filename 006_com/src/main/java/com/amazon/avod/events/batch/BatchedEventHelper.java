package com.amazon.avod.events.batch;

import com.amazon.avod.events.EventData;
import com.amazon.avod.events.EventPersistance;
import com.amazon.avod.events.EventQueryRequest;
import com.amazon.avod.events.EventQueryRequestBuilder;
import com.amazon.avod.events.data.BaseEventData;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.compare.OrderBy;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper to assist with managing data relating to batched events.
 */
public class BatchedEventHelper {
    /**
     * Set once and never replaced; its event type is also the lock object for opening and closing
     * batches.
     */
    private final BatchedEventConfig mBatchedEventConfig;
    public BatchedEventHelper(@Nonnull final BatchedEventConfig batchedEventConfig) {
        mBatchedEventConfig = Preconditions.checkNotNull(batchedEventConfig);
    }

    /**
     * Extracts all child events for the batched event and returns them as a list.
     *
     * @param eventPersistence {@link EventPersistance} to interact with the DB.
     * @param batchedEventData {@link EventData} representing a persisted batch; specifically, this
     *                         must have the full data available (id + body) in order to be able
     *                         to determine which children events are mapped to it.
     * @return List<EventData> that can then be used to, for example, create a batch request body
     * to be sent to a remote service.
     */
    public List<EventData> getChildEvents(@Nonnull final EventPersistance eventPersistence,
                                          @Nonnull final EventData batchedEventData) {
        Preconditions.checkNotNull(eventPersistence);
        Preconditions.checkNotNull(batchedEventData);

        // IDs come from a TreeSet, so they are read in ascending order. Children no longer found
        // in the DB are skipped, so the list can be shorter than the ID set. An unreadable body
        // gives an empty list.
        Set<Long> eventIds = getChildEventIdsFromBody(batchedEventData.getBody());
        List<EventData> eventDataList = new LinkedList<>();

        for (Long eventId : eventIds) {
            EventData eventData = eventPersistence.getEvent(eventId);
            if (eventData != null) {
                eventDataList.add(eventData);
            }
        }

        return eventDataList;
    }

    /**
     * Adds an event to a batch.
     *
     * If no suitable batch is found an OPEN batch will be created with the given session ID
     * for the new batch, if provided.
     *
     * @param eventPersistence {@link EventPersistance} to interact with the DB.
     * @param eventData The event to map to a batch operation.
     * @return {@code true} if the event was successfully batched, {@code false} otherwise
     */
    public boolean addToBatchedEvent(@Nonnull final EventPersistance eventPersistence,
                                     @Nonnull final EventData eventData) {
        Preconditions.checkNotNull(eventPersistence);
        Preconditions.checkNotNull(eventData);

        // The persistence is closed here in every case, including when an exception escapes, so
        // callers get it back closed.
        try {
            return addToBatchedEventInternal(eventPersistence, eventData);

        } finally {
            eventPersistence.close();
        }
    }

    private boolean addToBatchedEventInternal(@Nonnull final EventPersistance eventPersistence,
                                              @Nonnull final EventData eventData) {
        boolean addedToBatch = false;

        // Attempt to persist the individual event if we don't have an ID yet
        if (-1 == eventData.getId() && !eventPersistence.persistEvent(eventData)) {
            // Reached only when the event had no ID (-1) and storing it failed. Without an ID it
            // cannot be listed in a batch body, so false is returned.
            DLog.warnf("Could not persist event %s.", eventData.getType().name());

        // If we have an ID or we successfully persisted the event, go ahead and try to assign it
        } else {
            EventData batchedEvent = null;

            /*
             * Need to be thread-safe for opening/closing batches without creating double-open or
             * double-closed batch situation.
             */
            synchronized (mBatchedEventConfig.getEventType()) {
                // Query for unclosed batches to map to
                EventQueryRequest request = EventQueryRequestBuilder.start()
                        .addTypeMatch(mBatchedEventConfig.getEventType())
                        .addTagMatch(Tags.OPEN.name())
                        .addSessionIdMatch(eventData.getSessionId())
                        .addOrderBy(new OrderBy("_id", OrderBy.Direction.ASC))
                        .build();
                // Open batches of this type for the same session, oldest first by _id, so earlier
                // batches fill before later ones. A new batch is appended to this list, so
                // getEvents must return a modifiable list.
                List<EventData> batchedEventDataList = eventPersistence.getEvents(request);

                // Add a new open batch for the session as a last resort
                batchedEventDataList.add(newBatchedEventData(mBatchedEventConfig, eventData.getSessionId()));

                // For each open batch, try to add the event to it
                for (EventData batchedEventData : batchedEventDataList) {
                    // The newly built batch is tried last and only exists in the DB once
                    // persisting it succeeds. Its "{}" body holds zero IDs, so it takes the event
                    // only when the max batch size is at least 1.
                    if (addToBatchedEventInternal(eventPersistence, eventData, batchedEventData)) {
                        batchedEvent = batchedEventData;
                        // Stop at the first batch that takes the event, so its ID is recorded in
                        // only one batch.
                        break;
                    }
                }
            }

            // Can't fit data into any batch or new batch
            if (null == batchedEvent) {
                DLog.warnf("Could not add event %s/%d to any batch.", eventData.getType().name(),
                        eventData.getId());

            // Successfully added to batch/created a new batch
            } else {
                // Update the existing event so it's ready for deletion
                eventData.setProcessed();

                // This write happens after the lock is released. If it fails, the event's ID is
                // already in the batch body, yet false is returned.
                if (!eventPersistence.persistEvent(eventData)) {
                    DLog.warnf("Could not update event %s/%d to processed status.",
                            eventData.getType().name(), eventData.getId());
                } else {
                    addedToBatch = true;
                    DLog.devf("Updated batch event [%s] - added [%s].", batchedEvent, eventData);
                }
            }
        }

        return addedToBatch;
    }

    /**
     * Attempts to add the event as a child of the batched event. If the batch is not full, the
     * new event Id is added to the batched event as a child and the batch is persisted.
     *
     * @param eventPersistence {@link EventPersistance} to interact with the DB.
     * @param eventData       New event to add as a child event to the persisted batch.
     * @param batchedEventData The persisted batch event to add the new child event to.
     * @return True if the new event was successfully added as a child event.
     */
    private boolean addToBatchedEventInternal(@Nonnull final EventPersistance eventPersistence,
                                              @Nonnull final EventData eventData,
                                              @Nonnull final EventData batchedEventData) {
        boolean added = false;
        int maxBatchSize = mBatchedEventConfig.getMaxBatchSize();

        // The ID set is rebuilt from the stored body on every call; nothing is cached between
        // events.
        Set<Long> eventIds = getChildEventIdsFromBody(batchedEventData.getBody());

        // If it's full, continue on.
        if (eventIds.size() >= maxBatchSize) {
            added = false;

        // Not full; add and update to DB.
        } else {
            // Add the event ID and write the updated body back
            eventIds.add(eventData.getId());
            // Adding an ID already present leaves the size unchanged, so re-adding the same event
            // still persists the batch and reports true.
            batchedEventData.setBody(convertChildEventIdsToBody(eventIds));

            // Check whether the batch is now full; if so mark it as closed
            if (eventIds.size() >= maxBatchSize) {
                // The batch closes as soon as it reaches max size. With max 10, the 10th child
                // closes it, and later OPEN queries no longer return it.
                batchedEventData.setTag(Tags.CLOSED.name());
            }

            // The result reflects only the batch write; the in-memory body and tag are already
            // changed even when this fails.
            added = eventPersistence.persistEvent(batchedEventData);
        }

        // Report back on final success/failure
        return added;
    }

    /*
     * Reads the child event IDs from the batch body, either from the ID array or from the
     * object's keys.
     */
    private static Set<Long> getChildEventIdsFromBody(final String batchBody) {
        // TreeSet keeps the IDs sorted ascending and drops duplicates.
        Set<Long> eventIds = new TreeSet<>();

        try {
            // A JSONException stops the read, but IDs read before it are still returned. For [4,
            // "x", 7] only 4 is kept.
            JSONObject jsonBody = new JSONObject(batchBody);

            // Typical format
            if (jsonBody.has(JsonKeys.EVENT_ID_LIST)) {
                JSONArray idList = jsonBody.getJSONArray(JsonKeys.EVENT_ID_LIST);
                for (int i = 0; i < idList.length(); i++) {
                    eventIds.add(idList.getLong(i));
                }

            // Alternative format with IDs as keys
            } else {
                // Key form: {"12":…, "15":…} gives {12, 15}. The empty "{}" body of a new batch
                // gives an empty set. A key that is not a decimal number throws
                // NumberFormatException, which is not caught here.
                Iterator<?> iterator = jsonBody.keys();
                while(iterator.hasNext()) {
                    eventIds.add(Long.parseLong((String) iterator.next()));
                }
            }

        } catch (JSONException e) {
            DLog.exception(e, "Could not extract ID list - bad batch.");
        }

        return eventIds;
    }

    private static String convertChildEventIdsToBody(final Set<Long> eventIds) {
        // Always writes the array form, so a body read in key form is rewritten on its next add;
        // {3, 9} becomes {"eventIds":[3,9]}.
        JSONArray jsonArray = new JSONArray();

        for (Long eventId : eventIds) {
            jsonArray.put(eventId);
        }

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put(JsonKeys.EVENT_ID_LIST, jsonArray);
        } catch (JSONException e) {
            DLog.exception(e, "Could not add ID array to JSON body.");
        }

        return jsonBody.toString();
    }

    @VisibleForTesting
    @Nonnull
    EventData newBatchedEventData(
                          @Nonnull final BatchedEventConfig batchedEventConfig,
                          @Nullable final String sessionId) {
        // New batches start OPEN with an empty object body, meaning zero children. Nothing is
        // persisted here.
        return new BaseEventData(
                batchedEventConfig.getEventType(),
                batchedEventConfig.getEventName(),
                sessionId,
                batchedEventConfig.getEventPriority(),
                Tags.OPEN.name(),
                new JSONObject().toString());
    }

    private static class JsonKeys {
        public static final String EVENT_ID_LIST = "eventIds";
    }

    /**
     * Names are stored as event tags and matched by name in queries, so renaming a constant leaves
     * existing rows unmatched.
     */
    private enum Tags {
        OPEN,
        CLOSED
    }
}
