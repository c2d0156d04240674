/*
 * Announces that a playback session protocol is about to start, carrying the session context and
 * protocol for listeners.
 */
package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.playback.PlaybackSessionProtocol;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Notification that {@code protocol} is about to be initiated.
 */
public class ContentEventSessionStarting extends ContentEventBase {

    private final ContentSessionContext mContext;
    private final PlaybackSessionProtocol mProtocol;

    public ContentEventSessionStarting(final ContentSessionContext context, final PlaybackSessionProtocol protocol) {
        // A null context fails here at context.getContent(), before the null check below is
        // reached; a null protocol fails at its own check.
        super(context.getContent(), context.getSessionType());
        mContext = Preconditions.checkNotNull(context);
        mProtocol = Preconditions.checkNotNull(protocol);
    }

    @Nonnull
    public ContentSessionContext getContext() {
        return mContext;
    }

    @Nonnull
    public PlaybackSessionProtocol getProtocol() {
        return mProtocol;
    }
}
