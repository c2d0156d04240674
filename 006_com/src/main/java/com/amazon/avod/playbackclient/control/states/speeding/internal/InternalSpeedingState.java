package com.amazon.avod.playbackclient.control.states.speeding.internal;

/**
 * One speed of the speeding (fast forward / rewind) playback state: its multiplier, direction and
 * level, its neighbours and its optional speed bumps.
 */
public interface InternalSpeedingState {

    /**
     * Called when this speed becomes current.
     *
     * @param playbackSpeed The multiplier of the speed that was current before.
     * @param isForwardDirection true for fast forward, false for rewind.
     */
    void onEnter(int playbackSpeed, boolean isForwardDirection);

    /**
     * Called on every tick of the speeding loop while this speed is current.
     */
    void onTick();

    /**
     * @param isForwardDirection The direction the user asked for.
     * @return The speed that follows this one for a request in that direction.
     */
    InternalSpeedingState getNextState(boolean isForwardDirection);

    /**
     * @return The speed to use past the beginning speed bump, or null if there is none.
     */
    InternalSpeedingState getSpeedbumpOnTheLeft();

    /**
     * @return The speed to use past the ending speed bump, or null if there is none.
     */
    InternalSpeedingState getSpeedbumpOnTheRight();

    /**
     * @return The 1-based level of this speed.
     */
    int getSpeedLevel();

    /**
     * @return The signed playback speed: negative when rewinding.
     */
    int getPlaybackSpeed();

    /**
     * @return The unsigned speed multiplier.
     */
    int getSpeedingMultiplier();

    /**
     * @return true for fast forward, false for rewind.
     */
    boolean isForwardDirection();

    /**
     * @param currentPosition The thumb position in milliseconds.
     * @return The position to seek to, corrected for the user's reaction time.
     */
    int getAdjustedThumbPosition(int currentPosition);
}
