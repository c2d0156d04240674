/*
 * Marks a playback error at a time code and carries no other data.
 */
package com.amazon.avod.secondscreen.internal.event.impl;

public class SecondScreenErrorEvent extends BasePlaybackEvent {
    public SecondScreenErrorEvent(final long timeCode) {
        super(timeCode);
    }
}
