package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.media.playback.VideoSpecification;

import javax.annotation.Nonnull;

/**
 * Posted on the global event transport when a content session is about to begin.
 */
public class BeforeSessionStartedEvent extends SessionEvent {
    public BeforeSessionStartedEvent(@Nonnull final VideoSpecification videoSpec, @Nonnull final ContentSessionType sessionType,
            @Nonnull final ContentSession session) {
        super(videoSpec, sessionType, session);
    }
}
