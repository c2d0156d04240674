/*
 * Adds pane setup and multi-language enabling to PanePresenter's show and hide calls.
 */
package com.amazon.avod.playbackclient.audiotrack.views;

import android.view.View;

import com.amazon.avod.playbackclient.presenters.PanePresenter;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** 
 * Presenter for the Audio Track Pane
 */
public interface AudioTrackPanePresenter extends PanePresenter {
    /**
     * The controller calls this before enableMultipleLanguages.
     */
    void initialize(@Nonnull final View menuView, @Nonnull final PresenterLink presenterLink);
    /**
     * The listener may be null.
     */
    void enableMultipleLanguages(@Nullable final UserControlsPresenter.OnShowHideListener onLanguageListShowHideListener);
}
