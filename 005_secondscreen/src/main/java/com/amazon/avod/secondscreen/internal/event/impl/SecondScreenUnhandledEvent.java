/*
 * Marks a playback event with no specific handling, carrying only its time code.
 */
package com.amazon.avod.secondscreen.internal.event.impl;

public class SecondScreenUnhandledEvent extends BasePlaybackEvent {
    public SecondScreenUnhandledEvent(final long timeCode) {
        super(timeCode);
    }
}
