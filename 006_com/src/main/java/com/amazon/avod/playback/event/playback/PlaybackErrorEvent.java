package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.playback.event.PlaybackEvent;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Posted when playback hits an error; see {@link FatalPlaybackErrorEvent} and
 * {@link RetriablePlaybackErrorEvent}.
 */
public abstract class PlaybackErrorEvent extends PlaybackEvent {
    private final MediaException mPlaybackException;

    protected PlaybackErrorEvent(@Nonnull final TimeSpan eventTimeStamp, @Nonnull final MediaException exception) {
        super(eventTimeStamp);
        mPlaybackException = Preconditions.checkNotNull(exception, "exception");
    }

    @Nonnull
    public MediaException getPlaybackException() {
        return mPlaybackException;
    }

    /**
     * @return true if playback can go on after this error
     */
    public abstract boolean isRetriable();
}
