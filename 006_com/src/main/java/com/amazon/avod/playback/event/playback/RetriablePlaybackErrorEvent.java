package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.error.MediaException;

import javax.annotation.Nonnull;

/**
 * Posted when playback hits an error it can go on from.
 */
public class RetriablePlaybackErrorEvent extends PlaybackErrorEvent {
    public RetriablePlaybackErrorEvent(@Nonnull final TimeSpan eventTimeStamp, @Nonnull final MediaException exception) {
        super(eventTimeStamp, exception);
    }

    @Override
    public boolean isRetriable() {
        return true;
    }
}
