package com.amazon.avod.playbackclient.presenters.impl;

import com.amazon.avod.playbackclient.presenters.SubtitlePanePresenter;

/**
 * Allows for no-op behavior if no valid subtitle data is found.
 */
public class SubtitleNoOpPanePresenter implements SubtitlePanePresenter {

    /**
     * Every call is ignored, so callers can hold this in place of a real pane presenter and call
     * it unconditionally.
     */
    @Override
    public void setRenderingControlsAvailability(boolean isAvailable) {
        // Do nothing
    }

    @Override
    public void onSubtitlesEnabledStateChanged(boolean isNowEnabled) {
        // Do nothing
    }

    @Override
    public void setMultipleLanguagesAvailable(boolean multipleAvailable) {
        // Do nothing
    }

    @Override
    public void showMenuPanes() {
        // Do nothing
    }

    @Override
    public void hideMenuPanes() {
        // Do nothing
    }
}
