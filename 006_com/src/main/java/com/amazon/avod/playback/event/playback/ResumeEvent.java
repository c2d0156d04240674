package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.event.PlaybackEvent;

import javax.annotation.Nonnull;

/**
 * Posted when the engine has rendered for a while after (re)entering playing: playback is visibly running.
 */
public class ResumeEvent extends PlaybackEvent {
    public ResumeEvent(@Nonnull final TimeSpan eventTimeStamp) {
        super(eventTimeStamp);
    }
}
