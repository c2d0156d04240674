/*
 * Contract for a video-quality indicator. initialize attaches it to the player controls,
 * updateVideoQuality feeds it the best-available and current quality, getContentDescription
 * returns its spoken summary, and reset detaches it.
 */
package com.amazon.avod.playbackclient.presenters.impl;

import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.playbackclient.updaters.impl.DefaultPlaybackQualityUpdater.PlaybackQuality;

import javax.annotation.Nonnull;

/**
 * Presenter for video-quality indicator
 */
interface VideoQualityPresenter {
    void initialize(@Nonnull UserControlsPresenter userControlsPresenter);
    void reset();
    void updateVideoQuality(@Nonnull PlaybackQuality bestAvailableQuality, @Nonnull PlaybackQuality currentQuality);
    String getContentDescription();
}
