package com.amazon.avod.playback.player.actions;

/**
 * A request to the playback state machine. The current state and the action's type decide the
 * state the machine moves to.
 */
public abstract class Action {
    /**
     * @return the type the transition table looks the action up by
     */
    public abstract ActionType getActionType();

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
