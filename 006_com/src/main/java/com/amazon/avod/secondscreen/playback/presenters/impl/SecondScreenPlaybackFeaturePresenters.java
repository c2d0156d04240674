/*
 * Supplies the feature presenters for companion-mode playback. A DefaultPlaybackFeaturePresenters
 * built with the companion-mode ref markers answers every call except the volume presenter
 * request. The volume views are looked up under the controls root and handed to
 * SecondScreenVolumeControlsPresenter, which hides them as soon as it is constructed.
 * setDataSource and clear reach only the delegate, so they never touch the volume presenter. The
 * package-private constructor lets a test supply its own delegate.
 */
package com.amazon.avod.secondscreen.playback.presenters.impl;

import android.view.View;
import android.widget.SeekBar;

import com.amazon.avod.R;
import com.amazon.avod.client.views.playback.SecondScreenIconController;
import com.amazon.avod.playback.presenters.PlaybackFeaturePresenters;
import com.amazon.avod.playback.presenters.impl.DefaultPlaybackFeaturePresenters;
import com.amazon.avod.playbackclient.control.VideoClientPresentation;
import com.amazon.avod.playbackclient.creators.PlaybackPresenters;
import com.amazon.avod.playbackclient.creators.impl.PlaybackRefMarkers;
import com.amazon.avod.playbackclient.presenters.LayoutModeSwitcher;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.playbackclient.presenters.VideoControlPresenterGroup;
import com.amazon.avod.playbackclient.presenters.VolumeControlsPresenter;
import com.amazon.avod.playbackclient.presenters.impl.PlaybackQualityPresenter;
import com.amazon.avod.playbackclient.views.general.SettableViewHolder;
import com.amazon.avod.playbackclient.views.playback.VideoZoomController;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleButtonController;
import com.google.common.annotations.VisibleForTesting;

import javax.annotation.Nonnull;

/**
 * Responsible for returning the correct playback feature specific presenters.
 */
public class SecondScreenPlaybackFeaturePresenters implements PlaybackFeaturePresenters {

    /**
     * Receives every call except getVolumeControlsPresenter.
     */
    private final DefaultPlaybackFeaturePresenters mDelegate;
    /**
     * Created once in the constructor and returned in place of the delegate's volume presenter.
     */
    private final SecondScreenVolumeControlsPresenter mVolumeControlsPresenter;

    public SecondScreenPlaybackFeaturePresenters(final PlaybackPresenters playbackPresenters,
                                                 final View controlsRoot) {
        // controlsRoot is used twice: once by the delegate for its own views, and once below for
        // the volume views.
        this(new DefaultPlaybackFeaturePresenters(playbackPresenters,
                controlsRoot,
                PlaybackRefMarkers.getCompanionModeRefMarkers()), controlsRoot);
    }

    /**
     * controlsRoot must not be null, because findViewById is called on it directly.
     */
    @VisibleForTesting
    SecondScreenPlaybackFeaturePresenters(@Nonnull final DefaultPlaybackFeaturePresenters delegate,
                                          @Nonnull final View controlsRoot) {
        mDelegate = delegate;

        // A null result passes the cast and is tolerated by the volume presenter, which skips null
        // views when hiding. A view with this id that is not a SeekBar would throw
        // ClassCastException here.
        final SeekBar volumeSeekBar = (SeekBar) controlsRoot.findViewById(R.id.VolumeSeekbar);
        final View volumeContainer = controlsRoot.findViewById(R.id.ContainerVolume);
        final View volumeButton = controlsRoot.findViewById(R.id.VolumeButton);
        // Constructing the presenter hides all three views immediately, so the volume UI starts
        // hidden before any data source is set.
        mVolumeControlsPresenter = new SecondScreenVolumeControlsPresenter(volumeSeekBar, volumeContainer, volumeButton);
    }

    @Override
    public VolumeControlsPresenter getVolumeControlsPresenter() {
        // Only this second-screen presenter is ever returned, so callers never reach the
        // delegate's volume presenter.
        return mVolumeControlsPresenter;
    }

    @Override
    public void setDataSource(final VideoClientPresentation videoMetadataProvider) {
        // Only the delegate gets the data source; the volume presenter keeps no playback state.
        mDelegate.setDataSource(videoMetadataProvider);
    }

    @Override
    public void clear() {
        // Clearing affects only the delegate, so the volume views stay as they are.
        mDelegate.clear();
    }

    @Override
    public UserControlsPresenter getUserControlsPresenter() {
        // This and the remaining getters return the delegate's presenters unchanged.
        return mDelegate.getUserControlsPresenter();
    }

    @Override
    public LayoutModeSwitcher getLayoutModeSwitcher() {
        return mDelegate.getLayoutModeSwitcher();
    }

    @Override
    public VideoControlPresenterGroup getVideoControlPresenterGroup() {
        return mDelegate.getVideoControlPresenterGroup();
    }

    @Override
    public PlaybackQualityPresenter getVideoQualityControlsPresenter() {
        return mDelegate.getVideoQualityControlsPresenter();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SubtitleButtonController getSubtitleButtonController() {
        return mDelegate.getSubtitleButtonController();
    }

    @Override
    public VideoZoomController getVideoZoomPresenter() {
        return mDelegate.getVideoZoomPresenter();
    }

    @Override
    public SettableViewHolder getNextEpisodePresenter() {
        return mDelegate.getNextEpisodePresenter();
    }

    @Override
    public SecondScreenIconController getSecondScreenIconController() {
        return mDelegate.getSecondScreenIconController();
    }
}
