package com.amazon.avod.playbackclient.control.states.speeding.internal;

/**
 * The speed multiplier of a speed bump over time, sampled once per speeding tick.
 */
interface SpeedChangeFunction {
    /**
     * @param tickIndex The number of ticks since the speed was entered (0 on entry).
     * @return The speed multiplier at that tick.
     */
    int getSpeedAt(int tickIndex);
}
