package com.amazon.avod.media.playback.state;

/**
 * The type of a state of a player's state machine. The standard types are in
 * {@link StandardPlayerStateType}; players add their own.
 */
public interface PlayerStateType {
    /**
     * @return the type's name
     */
    String name();
}
