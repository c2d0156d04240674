package com.amazon.avod.playback;

/**
 * A listener for a player's performance reports. Players accept and hold these listeners; the
 * reports themselves travel as {@link com.amazon.avod.playback.event.playback.PlaybackPerformanceEvent}s
 * on the player's event transport.
 */
public interface PlaybackPerformanceEventListener {
}
