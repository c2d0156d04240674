package com.amazon.avod.playbackclient.presenters;

import android.view.View;

import com.amazon.avod.playbackclient.presenters.impl.GenericUserControlsPresenter;
import com.amazon.avod.util.actions.ViewActions;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Factory methods for {@link UserControlsPresenter}s.
 */
public final class UserControlsPresenters {
    private UserControlsPresenters() {
    }

    /**
     * Creates a presenter that shows and hides a view by setting its visibility. The view starts
     * hidden.
     *
     * @param view The view to show and hide.
     * @return The presenter of the view.
     */
    @Nonnull
    public static UserControlsPresenter createVisibilityBasedPresenter(@Nonnull final View view) {
        Preconditions.checkNotNull(view, "view");
        return new GenericUserControlsPresenter<>(ViewActions.SHOW_VIEW, ViewActions.HIDE_VIEW, view);
    }
}
