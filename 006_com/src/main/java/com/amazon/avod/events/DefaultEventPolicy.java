package com.amazon.avod.events;

import com.amazon.avod.util.DLog;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
 * The usual {@link EventPolicy}: an event is stored when queued, deleted when it succeeds, and
 * retried up to a maximum number of times when it fails before it is dropped.
 */
public class DefaultEventPolicy implements EventPolicy {
    private final int mMaxRetries;

    /**
     * @param maxRetries number of retries of a failed event before it is dropped.
     */
    public DefaultEventPolicy(@Nonnegative final int maxRetries) {
        mMaxRetries = maxRetries;
    }

    /**
     * @return number of retries of a failed event before it is dropped.
     */
    public int getMaxRetries() {
        return mMaxRetries;
    }

    @Override
    public void persistEvent(@Nonnull final Event event, @Nonnull final EventPersistance eventPersistence) {
        try {
            if (!eventPersistence.persistEvent(event)) {
                DLog.warnf("Could not persist %s", event);
            }
        } finally {
            eventPersistence.close();
        }
    }

    @Override
    public void onSuccess(@Nonnull final Event event, @Nonnull final EventPersistance eventPersistence) {
        try {
            // An event that was put into a batch is marked processed and is deleted together with
            // its batch; any other event is done once it succeeded.
            if (!event.isProcessed()) {
                eventPersistence.deleteEvent(event);
            }
            DLog.dev(event, " successfully processed.");
        } finally {
            eventPersistence.close();
        }
    }

    @Override
    public void onFailure(@Nonnull final Event event, @Nonnull final EventPersistance eventPersistence) {
        try {
            if (event.getRetryCount() < mMaxRetries) {
                event.incrementRetryCount();
                eventPersistence.persistEvent(event);
            } else {
                DLog.errorf("Failure processing %s; max retries %s exceeded, dropping event", event, mMaxRetries);
                eventPersistence.deleteEvent(event);
            }
        } finally {
            eventPersistence.close();
        }
    }
}
