/*
 * Pairs a time code with a buffer event type: the base class keeps the time code and this class
 * keeps the type, and neither can change after construction.
 */
package com.amazon.avod.secondscreen.internal.event.impl;

import com.amazon.avod.playback.PlaybackBufferEventType;
import com.amazon.avod.secondscreen.internal.event.BufferingEvent;

public class SecondScreenBufferEvent extends BasePlaybackEvent implements BufferingEvent {
    private final PlaybackBufferEventType mPlaybackBufferEventType;

    public SecondScreenBufferEvent(final long timeCode, final PlaybackBufferEventType playbackBufferEventType) {
        super(timeCode);
        // The type is kept exactly as passed, so a null type comes back as null from
        // getBufferEventType.
        mPlaybackBufferEventType = playbackBufferEventType;
    }

    @Override
    public PlaybackBufferEventType getBufferEventType() {
        return mPlaybackBufferEventType;
    }
}
