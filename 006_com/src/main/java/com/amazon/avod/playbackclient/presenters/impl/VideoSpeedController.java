package com.amazon.avod.playbackclient.presenters.impl;

/**
 * Shows the speed of fast forward and rewind.
 */
public interface VideoSpeedController {
    /**
     * Called when the speed changes while speeding.
     *
     * @param isForwardDirection true for fast forward, false for rewind.
     * @param speedLevel The speed level, starting at 1.
     */
    void onSpeedDataChanged(boolean isForwardDirection, int speedLevel);

    /**
     * Called when speeding ends.
     */
    void onStoppedSpeeding();
}
