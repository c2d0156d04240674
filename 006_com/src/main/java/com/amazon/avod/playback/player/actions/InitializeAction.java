package com.amazon.avod.playback.player.actions;

import com.amazon.avod.media.AudioFormat;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * An action that signifies that we should initialize the renderer in preparation to launch and start a play session.
 */
public class InitializeAction extends Action {
    /**
     * Passed through unchanged. InitializingState rejects any format that has no entry in its
     * renderer mapping.
     */
    private final AudioFormat mAudioFormat;

    /**
     * A null format throws NullPointerException here rather than later, when the renderer is
     * initialized.
     */
    public InitializeAction(@Nonnull final AudioFormat audioFormat) {
        mAudioFormat = Preconditions.checkNotNull(audioFormat);
    }


    @Override
    public ActionType getActionType() {
        return ActionType.Initialize;
    }

    /**
     * Get the audio format in which the content should be initialized.
     *
     * @return the audio format in which the content should be initialized.
     */
    @Nonnull
    public AudioFormat getAudioFormat() {
        return mAudioFormat;
    }
}
