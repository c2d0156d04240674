/*
 * Exposes which kind of buffering occurrence a playback event reports.
 */
package com.amazon.avod.secondscreen.internal.event;

import com.amazon.avod.playback.PlaybackBufferEventType;

public interface BufferingEvent {
    PlaybackBufferEventType getBufferEventType();
}
