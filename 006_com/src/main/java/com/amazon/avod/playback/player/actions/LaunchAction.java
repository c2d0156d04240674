package com.amazon.avod.playback.player.actions;

import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * An action that signifies that we should launch a play session using settings defined in the given {@link VideoRenderingSettings}.
 */
public class LaunchAction extends Action {
    /**
     * Held unchanged for the state that handles LaunchPlayback, so getDisplaySettings never
     * returns null.
     */
    private final VideoRenderingSettings mDisplaySettings;

    /**
     * Null settings fail here with NullPointerException instead of inside the launching state.
     */
    public LaunchAction(@Nonnull final VideoRenderingSettings renderSettings) {
        mDisplaySettings = Preconditions.checkNotNull(renderSettings);
    }

    @Override
    public ActionType getActionType() {
        return ActionType.LaunchPlayback;
    }

    /**
     * Get the settings that are to be used to render the video.
     *
     * @return the settings that are to be used to render the video.
     */
    @Nonnull
    public VideoRenderingSettings getDisplaySettings() {
        return mDisplaySettings;
    }
}
