package com.amazon.avod.playback.player.actions;

/**
 * An action that signifies that playback should pause.
 */
public class PauseAction extends Action {
    @Override
    public ActionType getActionType() {
        return ActionType.Pause;
    }
}
