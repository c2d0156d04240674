/*
 * Marks a pause at a time code and carries no other data.
 */
package com.amazon.avod.secondscreen.internal.event.impl;

public class SecondScreenPausedEvent extends BasePlaybackEvent {
    public SecondScreenPausedEvent(final long timeCode) {
        super(timeCode);
    }
}
