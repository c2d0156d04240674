package com.amazon.avod.media.download.internal.state;

/**
 * Replaces one download state with another.
 */
public interface DownloadStateMachineTransitionManager {
    /**
     * Leaves the original state and enters the new one in its place, if the original allows it.
     */
    void transitionState(DownloadState originalState, DownloadState newState);
}
