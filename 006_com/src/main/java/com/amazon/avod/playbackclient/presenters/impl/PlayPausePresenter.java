package com.amazon.avod.playbackclient.presenters.impl;

import android.content.Context;

import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.creators.PlaybackPresenters;
import com.amazon.avod.playbackclient.creators.impl.PlaybackRefMarkers;
import com.amazon.avod.playbackclient.listeners.OnPlayPauseListener;
import com.amazon.avod.playbackclient.presenters.PlaybackFeatureFocusManager;
import com.amazon.avod.playbackclient.presenters.VideoControlPresenter;
import com.amazon.avod.playbackclient.usercontrols.OnPlaybackKeyEventListener;

import javax.annotation.Nonnull;

/**
 * Interface for an object responsible for presenting the play/pause control and starting and
 * stopping playback.
 */
public interface PlayPausePresenter extends VideoControlPresenter, OnPlaybackKeyEventListener {

    /**
     * Initializes the presenter after the object is created.
     * @param context to initialize the PlayPausePresenter
     * @param playbackPresenters for tracking related Presenters relevant to initializing this presenter
     * @param playbackController The playback controller to be used.
     * @param featureFocusManager to track video focus
     */
    void initialize(@Nonnull final Context context,
                    @Nonnull final PlaybackPresenters playbackPresenters,
                    @Nonnull final PlaybackController playbackController,
                    @Nonnull final PlaybackFeatureFocusManager featureFocusManager);

    /**
     * Set the new RefMarkers to be used by this presenter.
     * @param playbackRefMarkers The new RefMarkers to be used.
     */
    void setRefMarkers(@Nonnull final PlaybackRefMarkers playbackRefMarkers);

    /**
     * Adds an OnPlayPauseListener to be alerted when playback plays or pauses.
     * @param playPauseListener The listener to be alerted on play and pause.
     */
    void addOnPlayPauseListener(final @Nonnull OnPlayPauseListener playPauseListener);

    /**
     * Removes a previously added OnPlayPauseListener.
     * @param playPauseListener The listener to remove from the listener list.
     */
    void removeOnPlayPauseListener(final @Nonnull OnPlayPauseListener playPauseListener);
}
