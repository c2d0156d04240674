/*
 * Switches the activity's system UI between a navigation-hidden full screen mode and a visible
 * overlay mode by setting flags on the window's decor view. initialize must run first, because it
 * captures the decor view and focus manager that every prepare method reads. The initial mode is
 * simply the full screen mode.
 */
package com.amazon.avod.playbackclient.windows;

import android.app.Activity;
import android.view.View;

import com.amazon.avod.playbackclient.PlaybackContext;
import com.amazon.avod.playbackclient.presenters.PlaybackFeatureFocusManager;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * The {@link ScreenModeProvider} for AOSP devices
 */
public class AospScreenModeProvider implements ScreenModeProvider {

    private View mDecorView;
    private PlaybackFeatureFocusManager mFocusManager;

    @Override
    public void initialize(@Nonnull final Activity activity, @Nonnull final PlaybackContext playbackContext) {
        Preconditions.checkNotNull(activity, "Activity");
        Preconditions.checkNotNull(playbackContext, "PlaybackContext");

        mDecorView = activity.getWindow().getDecorView();
        mFocusManager = playbackContext.getPlaybackFeatureFocusManager();
    }

    @Override
    public void prepareInitialScreenMode() {
        prepareFullScreenMode();
    }

    @Override
    public void prepareFullScreenMode() {
        // Hiding is skipped while a playback feature holds focus, which leaves the current
        // visibility flags unchanged.
        if(!mFocusManager.hasFocusedFeature()) {
            mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    public void prepareOverlayScreenMode() {
        mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

}
