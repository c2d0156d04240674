package com.amazon.avod.playbackclient.control;

import com.amazon.avod.playbackclient.presenters.LayoutModeSwitcher;

/**
 * Sets the backgrounds of the playback user controls for the current layout mode.
 */
public interface PlaybackBackgroundController extends LayoutModeSwitcher.LayoutModeChangeListener {

    /**
     * Switches to the background used once X-Ray data is available.
     *
     * @param newMode The current layout mode.
     */
    void onXrayDataLoaded(LayoutModeSwitcher.LayoutMode newMode);

    /**
     * Restores the default background.
     */
    void reset();
}
