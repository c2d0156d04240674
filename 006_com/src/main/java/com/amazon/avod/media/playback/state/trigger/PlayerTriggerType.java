package com.amazon.avod.media.playback.state.trigger;

/**
 * The type of a trigger of a player's state machine. The standard types are in
 * {@link StandardPlayerTriggerType}; players add their own.
 */
public interface PlayerTriggerType {
    /**
     * @return the type's name
     */
    String name();
}
