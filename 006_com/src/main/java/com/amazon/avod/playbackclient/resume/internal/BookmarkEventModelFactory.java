package com.amazon.avod.playbackclient.resume.internal;

import com.amazon.avod.app.OnAppInitialization;
import com.amazon.avod.events.EventData;
import com.amazon.avod.events.EventManager;
import com.amazon.avod.events.EventModelFactory;
import com.amazon.avod.events.EventPriority;
import com.amazon.avod.events.EventType;
import com.amazon.avod.events.data.BaseEventData;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.service.UpdateStreamNoRetryServiceClient;
import com.amazon.avod.util.JSONUtils;
import com.google.common.annotations.VisibleForTesting;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory for bookmark events - registers against event type {@link EventType#BOOKMARK}, sets up event policy, and
 * creates the events.
 */
@Singleton
public class BookmarkEventModelFactory implements EventModelFactory, OnAppInitialization {
    private static final String EVENT_NAME = "Bookmark";

    /**
     * This is the retry limit handed to the single policy shared by every bookmark event.
     */
    private static final int POLICY_MAX_RETRIES = 3;

    private final EventManager mEventManager;
    private final BookmarkEventPolicy mEventPolicy;
    private final DataConnection mDataConnection;
    private final UpdateStreamNoRetryServiceClient mUpdateStreamNoRetryServiceClient;

    /**
     * Construct an instance of the BookmarkEventModelFactory.
     */
    @Inject
    public BookmarkEventModelFactory(final DataConnection dataConnection,
                                     final UpdateStreamNoRetryServiceClient updateStreamNoRertryServiceClient) {
        // The production path binds to the process-wide EventManager instance. Tests use the
        // package-private constructor to pass their own.
        this(dataConnection, EventManager.getInstance(), updateStreamNoRertryServiceClient);
    }

    /**
     * Construct an instance of the BookmarkEventModelFactory - used in testing.
     */
    @VisibleForTesting
    BookmarkEventModelFactory(final DataConnection dataConnection,
                              final EventManager eventManager,
                              final UpdateStreamNoRetryServiceClient updateStreamNoRertryServiceClient) {
        mDataConnection = dataConnection;
        mEventManager = eventManager;
        // One policy instance is built per factory and shared by every event the factory creates.
        mEventPolicy = new BookmarkEventPolicy(POLICY_MAX_RETRIES);
        mUpdateStreamNoRetryServiceClient = updateStreamNoRertryServiceClient;
    }

    @Override
    public void onAppInitialization() {
        // The event manager can create BOOKMARK events through this factory only after this
        // registration runs at app start.
        mEventManager.registerEventType(EventType.BOOKMARK, this);
    }

    @Override
    public BookmarkEvent createEvent(final EventData eventData) {
        // Every event receives the same shared policy, data connection and no-retry service
        // client.
        return new BookmarkEvent(eventData, mEventPolicy, mDataConnection, mUpdateStreamNoRetryServiceClient);
    }

    /**
     * Creates the event data.
     *
     * @param sessionId
     *            The session ID of the event.
     * @param asin
     *            The ASIN for the content to which the bookmarks refers.
     * @param body
     *            Key/value pairs stored as JSON in the event data.
     * @return
     *            The {@link EventData}
     */
    public static EventData createBookmarkEventData(
            final String sessionId,
            final String asin,
            final Map<String, String> body) {
        // The body map is serialized to a JSON string. Priority is always Medium, and the ASIN is
        // passed through unchanged.
        return new BaseEventData(EventType.BOOKMARK, EVENT_NAME, sessionId,
                EventPriority.Medium, asin, JSONUtils.getMapAsJsonString(body));
    }
}
