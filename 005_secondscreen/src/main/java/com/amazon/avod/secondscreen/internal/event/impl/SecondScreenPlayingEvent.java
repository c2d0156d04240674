/*
 * Marks playback starting or resuming at a time code, with no other data.
 */
package com.amazon.avod.secondscreen.internal.event.impl;

public class SecondScreenPlayingEvent extends BasePlaybackEvent {
    public SecondScreenPlayingEvent(final long timeCode) {
        super(timeCode);
    }
}
