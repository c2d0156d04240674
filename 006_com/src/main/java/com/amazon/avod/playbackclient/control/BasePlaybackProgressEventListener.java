package com.amazon.avod.playbackclient.control;

/**
 * A {@link PlaybackProgressEventListener} that does nothing; subclasses override the events they
 * need.
 */
public class BasePlaybackProgressEventListener implements PlaybackProgressEventListener {
    @Override
    public void onModeChanged(final Mode oldMode, final Mode newMode) {
    }

    @Override
    public void onProgressChanged() {
    }

    @Override
    public void onSpeedChanged(final boolean isForwardDirection, final int speedLevel, final int playbackSpeed) {
    }
}
