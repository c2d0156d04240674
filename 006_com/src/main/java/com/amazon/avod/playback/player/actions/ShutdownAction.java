package com.amazon.avod.playback.player.actions;

/**
 * An action that signifies that the engine should stop playback and release everything it holds.
 */
public class ShutdownAction extends Action {
    @Override
    public ActionType getActionType() {
        return ActionType.Shutdown;
    }
}
