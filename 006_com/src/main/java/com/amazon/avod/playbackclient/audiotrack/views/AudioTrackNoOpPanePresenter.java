/*
 * Implements AudioTrackPanePresenter with empty methods, so every pane call from the controller
 * has no effect.
 */
package com.amazon.avod.playbackclient.audiotrack.views;

import android.view.View;

import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;

/**
 * A no-op implementation of AudioTrackPanePresenter
 */
public class AudioTrackNoOpPanePresenter implements AudioTrackPanePresenter {
    @Override
    public void showMenuPanes() {
    }

    @Override
    public void hideMenuPanes() {
    }

    @Override
    public void initialize(final View menuView, final PresenterLink presenterLink) {
    }

    /**
     * The listener is dropped, so the language list's onShow and onHide never fire through this
     * presenter.
     */
    @Override
    public void enableMultipleLanguages(final UserControlsPresenter.OnShowHideListener onLanguageListShowHideListener) {
    }
}
