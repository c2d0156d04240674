package com.amazon.avod.playbackclient.control.states;

import com.amazon.avod.playbackclient.control.PlaybackProgressEventListener;

/**
 * State while no playback is controlled (before playback starts or while controls are disabled):
 * every request is ignored.
 */
public class IdlePlaybackControllerState implements PlaybackControllerState {
    @Override
    public void onEnter(final PlaybackProgressEventListener.Mode oldMode) {
    }

    @Override
    public void onExit(final PlaybackProgressEventListener.Mode newMode) {
    }

    @Override
    public void prepareForScrubbing() {
    }

    @Override
    public void handleScrubbing(final int newPosition) {
    }

    @Override
    public void prepareForSpeeding() {
    }

    @Override
    public void handleSpeeding(final boolean speedingForward) {
    }

    @Override
    public void commitPlayerUpdate() {
    }

    @Override
    public void cancelPlayerUpdate() {
    }

    @Override
    public String toString() {
        return "Idle";
    }
}
