/*
 * Marks playback stopping at a time code and carries no other data.
 */
package com.amazon.avod.secondscreen.internal.event.impl;

public class SecondScreenStoppedEvent extends BasePlaybackEvent {
    public SecondScreenStoppedEvent(final long timeCode) {
        super(timeCode);
    }
}
