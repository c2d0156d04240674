package com.amazon.avod.events;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Base of the {@link Event}s: wraps the {@link EventData} it was created from and queues it through
 * its {@link EventPolicy}. Subclasses supply {@link #process(EventPersistance)}.
 */
public abstract class AbstractEvent implements Event {
    private final EventData mEventData;
    private final EventPolicy mEventPolicy;

    /**
     * @param eventData the stored form of this event.
     * @param eventPolicy the policy that stores it and handles the outcome of processing.
     */
    public AbstractEvent(@Nonnull final EventData eventData, @Nonnull final EventPolicy eventPolicy) {
        mEventData = Preconditions.checkNotNull(eventData, "eventData");
        mEventPolicy = Preconditions.checkNotNull(eventPolicy, "eventPolicy");
    }

    @Override
    public void queue(final EventPersistance persistence) {
        mEventPolicy.persistEvent(this, persistence);
    }

    @Override
    @Nonnull
    public EventPolicy getPolicy() {
        return mEventPolicy;
    }

    @Override
    public long getId() {
        return mEventData.getId();
    }

    @Override
    public void setId(final long id) {
        mEventData.setId(id);
    }

    @Override
    public EventType getType() {
        return mEventData.getType();
    }

    @Override
    public String getName() {
        return mEventData.getName();
    }

    @Override
    public String getSessionId() {
        return mEventData.getSessionId();
    }

    @Override
    public EventPriority getPriority() {
        return mEventData.getPriority();
    }

    @Override
    public String getTag() {
        return mEventData.getTag();
    }

    @Override
    public void setTag(final String tag) {
        mEventData.setTag(tag);
    }

    @Override
    public String getBody() {
        return mEventData.getBody();
    }

    @Override
    public void setBody(final String body) {
        mEventData.setBody(body);
    }

    @Override
    public long getTimestamp() {
        return mEventData.getTimestamp();
    }

    @Override
    public long getAgeMillis() {
        return mEventData.getAgeMillis();
    }

    @Override
    public int getRetryCount() {
        return mEventData.getRetryCount();
    }

    @Override
    public void incrementRetryCount() {
        mEventData.incrementRetryCount();
    }

    @Override
    public boolean isProcessed() {
        return mEventData.isProcessed();
    }

    @Override
    public void setProcessed() {
        mEventData.setProcessed();
    }

    @Override
    public String toString() {
        return String.format("%s[%s]", getClass().getSimpleName(), mEventData);
    }
}
