package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.error.MediaException;

import javax.annotation.Nonnull;

/**
 * Posted when playback hits an error it cannot go on from; the player is torn down.
 */
public class FatalPlaybackErrorEvent extends PlaybackErrorEvent {
    public FatalPlaybackErrorEvent(@Nonnull final TimeSpan eventTimeStamp, @Nonnull final MediaException exception) {
        super(eventTimeStamp, exception);
    }

    @Override
    public boolean isRetriable() {
        return false;
    }
}
