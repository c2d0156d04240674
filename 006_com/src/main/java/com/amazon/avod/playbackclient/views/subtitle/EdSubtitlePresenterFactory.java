/*
 * Wraps another SubtitlePresenterFactory. Requests for the main subtitle presenter go to the
 * delegate unchanged, with all six arguments in the same order. Requests for the subtitle pane
 * presenter never reach the delegate and get a SubtitleNoOpPanePresenter instead. Apart from the
 * delegate reference, the wrapper holds no state.
 */
package com.amazon.avod.playbackclient.views.subtitle;

import android.view.View;
import android.view.ViewGroup;

import com.amazon.avod.playbackclient.audiotrack.views.PresenterLink;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.presenters.SubtitlePanePresenter;
import com.amazon.avod.playbackclient.presenters.SubtitlePresenter;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.playbackclient.presenters.impl.SubtitleNoOpPanePresenter;
import com.amazon.avod.playbackclient.presenters.impl.SubtitlePresenterFactory;
import com.amazon.avod.playbackclient.subtitle.SubtitleEventReporter;

import javax.annotation.Nonnull;

public class EdSubtitlePresenterFactory implements SubtitlePresenterFactory {

    /**
     * Used only by createSubtitlePresenter; it is stored as given, with no null check.
     */
    @Nonnull private final SubtitlePresenterFactory mDelegateFactory;

    public EdSubtitlePresenterFactory(@Nonnull final SubtitlePresenterFactory delegateFactory) {
        mDelegateFactory = delegateFactory;
    }

    @Override
    public SubtitlePresenter createSubtitlePresenter(
            @Nonnull final UserControlsPresenter userControlsPresenter,
            @Nonnull final PlaybackController playbackController,
            @Nonnull final ViewGroup userControlsView,
            @Nonnull final SubtitleEventReporter subtitleEventReporter,
            @Nonnull final SubtitleMenuController subtitleMenuController,
            @Nonnull final SubtitleTextController subtitleTextController) {
        // No argument is checked or changed here, so any validation is left to the delegate.
        return mDelegateFactory.createSubtitlePresenter(userControlsPresenter,
                playbackController, userControlsView, subtitleEventReporter, subtitleMenuController,
                subtitleTextController);
    }

    @Override
    public SubtitlePanePresenter createSubtitlePanePresenter(
            @Nonnull final View panelHolder,
            @Nonnull final PresenterLink panePresenterLink) {
        // The panel holder and the presenter link are ignored, and each call returns a new no-op
        // pane presenter.
        return new SubtitleNoOpPanePresenter();
    }
}
