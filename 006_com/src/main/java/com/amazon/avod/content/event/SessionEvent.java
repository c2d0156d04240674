package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.media.playback.VideoSpecification;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Base class for events pertaining to a ContentSession.
 */
public abstract class SessionEvent {

    /**
     * The video specification for the playback.
     */
    private final VideoSpecification mVideoSpec;

    /**
     * The type of the session.
     */
    private final ContentSessionType mSessionType;

    /**
     * The ContentSession of the event.
     */
    private final ContentSession mSession;

    /**
     * Constructor.
     *
     * @param videoSpec The <code>VideoSpecification</code> for the <code>ContentSession</code>.
     * @param session The <code>ContentSession</code>.
     * @param sessionType The type of the <code>ContentSession</code>.
     */
    protected SessionEvent(final VideoSpecification videoSpec,
            final ContentSessionType sessionType,
            final ContentSession session) {

        // All three are required and a null throws NullPointerException at construction, which is
        // what lets the getters be marked @Nonnull.
        mVideoSpec = Preconditions.checkNotNull(videoSpec);
        mSessionType = Preconditions.checkNotNull(sessionType);
        mSession = Preconditions.checkNotNull(session);
    }

    /**
     * Returns the video specification for the playback.
     */
    @Nonnull
    public VideoSpecification getVideoSpec() {
        return mVideoSpec;
    }

    /**
     * Returns the session type of the session.
     */
    @Nonnull
    public ContentSessionType getSessionType() {
        return mSessionType;
    }

    /**
     * Returns the <code>ContentSession</code> of the event.
     */
    @Nonnull
    public ContentSession getSession() {
        return mSession;
    }
}
