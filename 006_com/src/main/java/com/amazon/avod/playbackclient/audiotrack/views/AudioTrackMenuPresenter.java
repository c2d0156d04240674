/*
 * Declares what AudioTrackMenuController needs from the menu presenter. The controller calls
 * initialize once with the inflated menu, the shared adapter, the pick listener and the button
 * listener, and afterwards pushes the playing track's description and row index.
 */
package com.amazon.avod.playbackclient.audiotrack.views;

import android.app.Activity;
import android.view.View;

import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleButtonController;

import javax.annotation.Nonnull;

/**
 * Presents the AudioTrackMenu.
 */
public interface AudioTrackMenuPresenter extends UserControlsPresenter {

    /**
     * Initialize the Presenter with the necessary View and Adapter.
     */
    void initialize(@Nonnull final Activity activity, @Nonnull final View menuView, @Nonnull final AudioAssetAdapter assetAdapter,
                    @Nonnull AudioTrackMenuController.OnAudioLanguagePickedListener audioPickedAdapter,
                    @Nonnull final SubtitleButtonController subtitleButtonController,
                    @Nonnull final View.OnClickListener buttonClickListener, @Nonnull final PresenterLink presenterLink,
                    @Nonnull final UserControlsPresenter multipanePresenter);

    /**
     * The controller passes the display name of the asset matched to the playing track.
     */
    void setCurrentTrackDescription(@Nonnull final String description);
    /**
     * Receives the adapter index of the playing asset, the same value the controller sets on
     * AudioAssetAdapter.
     */
    void setCurrentSelection(int selectionIndex);
}
