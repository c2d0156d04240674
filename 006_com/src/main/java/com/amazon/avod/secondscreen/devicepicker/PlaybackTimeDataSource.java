package com.amazon.avod.secondscreen.devicepicker;

import com.amazon.avod.playbackclient.control.PlaybackController;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A {@link TimeDataSource} backed by the current playback position of a {@link PlaybackController}
 */
public class PlaybackTimeDataSource implements TimeDataSource {
    private final PlaybackController mPlaybackController;

    /**
     * @param playbackController The {@link PlaybackController} to be used as a data object 
     */
    public PlaybackTimeDataSource(@Nonnull final PlaybackController playbackController) {
        mPlaybackController = Preconditions.checkNotNull(playbackController);
    }

    @Override
    public int getCurrentTime() {
        // Read from the controller on every call rather than cached, so each caller gets the
        // position at that moment.
        return mPlaybackController.getVideoPosition();
    }
}
