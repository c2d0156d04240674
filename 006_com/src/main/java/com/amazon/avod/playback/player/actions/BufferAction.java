package com.amazon.avod.playback.player.actions;

/**
 * An action that signifies that the renderer ran short of content and playback should stop to buffer.
 */
public class BufferAction extends Action {
    @Override
    public ActionType getActionType() {
        return ActionType.Buffer;
    }
}
