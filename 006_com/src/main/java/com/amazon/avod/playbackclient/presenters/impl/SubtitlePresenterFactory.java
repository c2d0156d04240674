/*
 * Declares two factory methods that implementations fill in to build subtitle presenters. One
 * builds the main SubtitlePresenter from the user controls, the playback controller, the root
 * view, the event reporter and the menu and text controllers. The other builds a
 * SubtitlePanePresenter from a view and a PresenterLink. SubtitleMultiPanePresenter and
 * SubtitleNoOpPanePresenter are both SubtitlePanePresenter types such a factory could return.
 */
package com.amazon.avod.playbackclient.presenters.impl;

import android.view.View;
import android.view.ViewGroup;

import com.amazon.avod.playbackclient.audiotrack.views.PresenterLink;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.presenters.SubtitlePanePresenter;
import com.amazon.avod.playbackclient.presenters.SubtitlePresenter;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.playbackclient.subtitle.SubtitleEventReporter;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleMenuController;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleTextController;

import javax.annotation.Nonnull;

/**
 * Factory to produce specialized instances of SubtitlePresenter based off supported capabilities.
 */
public interface SubtitlePresenterFactory {
    @Nonnull
    SubtitlePresenter createSubtitlePresenter(final @Nonnull UserControlsPresenter userControlsPresenter,
                                              final @Nonnull PlaybackController playbackController,
                                              final @Nonnull ViewGroup rootView,
                                              final @Nonnull SubtitleEventReporter subtitleEventReporter,
                                              final @Nonnull SubtitleMenuController subtitleMenuController,
                                              final @Nonnull SubtitleTextController subtitleTextController);

    /**
     * Must never return null; a no-op pane presenter fits when panes are not needed.
     */
    @Nonnull
    SubtitlePanePresenter createSubtitlePanePresenter(final @Nonnull View rootView,
                                                      final @Nonnull PresenterLink presenterLink);
}
