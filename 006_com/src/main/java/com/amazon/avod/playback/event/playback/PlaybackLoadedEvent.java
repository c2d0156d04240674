package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.event.PlaybackEvent;

import javax.annotation.Nonnull;

/**
 * Posted when the engine has loaded the content and buffered enough to launch playback.
 */
public class PlaybackLoadedEvent extends PlaybackEvent {
    public PlaybackLoadedEvent(@Nonnull final TimeSpan eventTimeStamp) {
        super(eventTimeStamp);
    }
}
