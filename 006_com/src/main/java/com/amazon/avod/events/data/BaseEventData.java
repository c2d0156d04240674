package com.amazon.avod.events.data;

import com.amazon.avod.events.EventData;
import com.amazon.avod.events.EventPriority;
import com.amazon.avod.events.EventType;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The plain {@link EventData}: a new event (id -1, created now) or one read back from storage.
 */
public class BaseEventData implements EventData {
    /** Id of an event that has not been stored yet. */
    public static final long UNSTORED_ID = -1L;

    private long mId;
    private final EventType mType;
    private final String mName;
    private final String mSessionId;
    private final EventPriority mPriority;
    private String mTag;
    private String mBody;
    private final long mTimestamp;
    private int mRetryCount;
    private boolean mIsProcessed;

    /**
     * Creates a new, unstored event.
     */
    public BaseEventData(@Nonnull final EventType type, @Nullable final String name, @Nullable final String sessionId,
            @Nonnull final EventPriority priority, @Nullable final String tag, @Nullable final String body) {
        this(UNSTORED_ID, type, name, sessionId, priority, tag, body, System.currentTimeMillis(), 0, false);
    }

    /**
     * Creates an event with every field given, as read back from storage.
     */
    public BaseEventData(final long id, @Nonnull final EventType type, @Nullable final String name,
            @Nullable final String sessionId, @Nonnull final EventPriority priority, @Nullable final String tag,
            @Nullable final String body, final long timestamp, final int retryCount, final boolean isProcessed) {
        mId = id;
        mType = Preconditions.checkNotNull(type, "type");
        mName = name;
        mSessionId = sessionId;
        mPriority = Preconditions.checkNotNull(priority, "priority");
        mTag = tag;
        mBody = body;
        mTimestamp = timestamp;
        mRetryCount = retryCount;
        mIsProcessed = isProcessed;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public void setId(final long id) {
        mId = id;
    }

    @Override
    public EventType getType() {
        return mType;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getSessionId() {
        return mSessionId;
    }

    @Override
    public EventPriority getPriority() {
        return mPriority;
    }

    @Override
    public String getTag() {
        return mTag;
    }

    @Override
    public void setTag(final String tag) {
        mTag = tag;
    }

    @Override
    public String getBody() {
        return mBody;
    }

    @Override
    public void setBody(final String body) {
        mBody = body;
    }

    @Override
    public long getTimestamp() {
        return mTimestamp;
    }

    @Override
    public long getAgeMillis() {
        return System.currentTimeMillis() - mTimestamp;
    }

    @Override
    public int getRetryCount() {
        return mRetryCount;
    }

    @Override
    public void incrementRetryCount() {
        mRetryCount++;
    }

    @Override
    public boolean isProcessed() {
        return mIsProcessed;
    }

    @Override
    public void setProcessed() {
        mIsProcessed = true;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", mId)
                .add("type", mType)
                .add("name", mName)
                .add("priority", mPriority)
                .add("tag", mTag)
                .add("retries", mRetryCount)
                .add("processed", mIsProcessed)
                .toString();
    }
}
