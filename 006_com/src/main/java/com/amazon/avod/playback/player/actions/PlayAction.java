package com.amazon.avod.playback.player.actions;

/**
 * An action that signifies that playback should start or resume.
 */
public class PlayAction extends Action {
    @Override
    public ActionType getActionType() {
        return ActionType.Play;
    }
}
