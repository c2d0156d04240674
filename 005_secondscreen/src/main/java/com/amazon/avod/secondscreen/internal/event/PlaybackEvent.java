/*
 * Gives a playback event the time code, read in milliseconds, at which it occurred.
 */
package com.amazon.avod.secondscreen.internal.event;

public interface PlaybackEvent {
    long getTimeCodeInMillis();
}
