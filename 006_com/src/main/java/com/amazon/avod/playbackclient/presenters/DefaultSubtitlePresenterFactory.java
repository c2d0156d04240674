/*
 * Builds the subtitle presenters for the playback screen and keeps no state, so each call returns
 * new objects. createSubtitlePresenter always builds a BasicSubtitlePresenter, then wraps it in a
 * HideUserControlsSubtitlePresenter only when a boolean resource is true, and otherwise returns
 * the basic one. createSubtitlePanePresenter wraps the given pane view and link in a
 * SubtitleMultiPanePresenter.
 */
package com.amazon.avod.playbackclient.presenters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.audiotrack.views.PresenterLink;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.presenters.impl.BasicSubtitlePresenter;
import com.amazon.avod.playbackclient.presenters.impl.HideUserControlsSubtitlePresenter;
import com.amazon.avod.playbackclient.presenters.impl.SubtitleMultiPanePresenter;
import com.amazon.avod.playbackclient.presenters.impl.SubtitlePresenterFactory;
import com.amazon.avod.playbackclient.subtitle.SubtitleEventReporter;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleMenuController;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleTextController;

import javax.annotation.Nonnull;

/**
 * Factory for creating subtitle presenters.
 */
public class DefaultSubtitlePresenterFactory implements SubtitlePresenterFactory {

    @Override
    public SubtitlePresenter createSubtitlePresenter(@Nonnull final UserControlsPresenter userControlsPresenter,
            @Nonnull final PlaybackController playbackController,
            @Nonnull final ViewGroup userControlsRootView,
            @Nonnull final SubtitleEventReporter subtitleEventReporter,
            @Nonnull final SubtitleMenuController subtitleMenuController,
            @Nonnull final SubtitleTextController subtitleTextController) {
        // The context comes from the root view, so both the resource lookup and the basic
        // presenter use that view's configuration.
        final Context context = userControlsRootView.getContext();
        // Read on every call rather than cached, so the choice follows the current resource
        // configuration.
        final boolean hideUserControlsDuringSubtitleMenuShown = context.getResources().getBoolean(R.bool.hide_controls_on_subtitle_menu_show);
        // Built in both cases; when wrapped, it is passed as the last argument, and the caller
        // only holds the returned outer object.
        final BasicSubtitlePresenter basicSubtitlePresenter = new BasicSubtitlePresenter(
                context, userControlsPresenter, playbackController, subtitleMenuController, subtitleTextController);

        // Optionally add decorators
        return hideUserControlsDuringSubtitleMenuShown
                ? new HideUserControlsSubtitlePresenter(userControlsPresenter, playbackController, userControlsRootView, subtitleEventReporter,
                    subtitleMenuController, basicSubtitlePresenter)
                : basicSubtitlePresenter;
    }

    @Override
    public SubtitlePanePresenter createSubtitlePanePresenter(@Nonnull final View subtitlePane, @Nonnull final PresenterLink presenterLink) {
        // Nothing here ties this pane presenter to a subtitle presenter except the link the caller
        // passes in.
        return new SubtitleMultiPanePresenter(subtitlePane, presenterLink);
    }
}
