package com.amazon.avod.playbackclient.control;

import com.amazon.avod.playbackclient.presenters.LayoutModeSwitcher;

import javax.annotation.Nonnull;

/**
 * A {@link PlaybackBackgroundController} for screens whose backgrounds never change.
 */
public class NoOpPlaybackBackgroundController implements PlaybackBackgroundController {
    @Override
    public void onModeUpdated(@Nonnull final LayoutModeSwitcher.LayoutMode newLayoutMode) {
    }

    @Override
    public void onXrayDataLoaded(final LayoutModeSwitcher.LayoutMode newMode) {
    }

    @Override
    public void reset() {
    }
}
