package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;

import javax.annotation.Nonnull;

/**
 * Posted when a session hits an error it cannot recover from; the session ends its downloads.
 */
public class FatalContentEventError extends ContentEventErrorBase {
    public FatalContentEventError(@Nonnull final PlayableContent content, @Nonnull final ContentSessionType sessionType,
            @Nonnull final ContentException error) {
        super(content, sessionType, error, null);
    }

    @Override
    public boolean isRetriable() {
        return false;
    }
}
