package com.amazon.avod.playbackclient.windows;

import android.app.Activity;
import android.view.View;

import com.amazon.avod.playbackclient.PlaybackContext;
import com.amazon.avod.playbackclient.creators.PlaybackPresenters;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Controls the navigation bar at the bottom of the screen
 */
public class NavigationBarController {

    /**
     * Delay between the navigation bar becoming visible and the user controls being shown.
     */
    private static final long SHOW_USER_CONTROLS_DELAY_MILLIS = 100L;

    private final ScreenModeProvider mScreenModeProvider;
    private final PlaybackPresenters mPlaybackPresenters;

    private final View mDecorView;
    /**
     * Ties the user controls to screen mode: showing them leaves full screen, and hiding them
     * enters it again.
     */
    private final UserControlsPresenter.OnShowHideListener mOnShowHideListener = new UserControlsPresenter.OnShowHideListener() {
        @Override
        public void onShow() {
            leaveFullscreen();
        }

        @Override
        public void onHide() {
            enterFullscreen();
        }
    };

    private final Runnable mShowUserControlsRunnable = new Runnable() {
        @Override
        public void run() {
            mPlaybackPresenters.getUserControlsPresenter().show();
        }
    };

    private final View.OnSystemUiVisibilityChangeListener mOnSystemUiVisibilityChangeListener = new View.OnSystemUiVisibilityChangeListener() {
        @Override
        public void onSystemUiVisibilityChange(final int visibility) {
            DLog.logf("System UI visibility change %s", visibility);

            // Matches the exact value, so any combination of flags, such as hide-navigation plus
            // another flag, falls to default and changes nothing.
            switch (visibility) {
                case View.SYSTEM_UI_FLAG_VISIBLE: // The navigation bar is visible
                    // The show is deferred by SHOW_USER_CONTROLS_DELAY_MILLIS, while the hide
                    // branch below acts at once.
                    showUserControls();
                    DLog.log("System UI entered visible state, adjusting user controls");
                    break;
                case View.SYSTEM_UI_FLAG_HIDE_NAVIGATION: // The navigation bar is not visible
                    mPlaybackPresenters.getUserControlsPresenter().hide();
                    DLog.log("System UI entered navigation hidden state, adjusting user controls");
                    break;
                default:
                    DLog.logf("System UI visibility change %s not handled", visibility);
            }
        }
    };

    /**
     * Create a new instance of {@link NavigationBarController}
     * @param activity The foreground {@link Activity}
     * @param playbackContext The {@link PlaybackContext}
     * @param screenModeProvider The {@link ScreenModeProvider}
     */
    public NavigationBarController(@Nonnull final Activity activity,
                                   @Nonnull final PlaybackContext playbackContext,
                                   @Nonnull final ScreenModeProvider screenModeProvider) {
        Preconditions.checkNotNull(activity, "Activity");
        Preconditions.checkNotNull(playbackContext, "PlaybackContext");
        mScreenModeProvider = Preconditions.checkNotNull(screenModeProvider, "ScreenModeProvider");

        // Checked here so the listener calls below and the runnables never meet a null presenters
        // object.
        mPlaybackPresenters = Preconditions.checkNotNull(playbackContext.getPlaybackPresenters(), "PlaybackPresenters cannot be null");
        mDecorView = activity.getWindow().getDecorView();

        // A View holds a single such listener, so this replaces any listener already set on the
        // decor view.
        mDecorView.setOnSystemUiVisibilityChangeListener(mOnSystemUiVisibilityChangeListener);
        mPlaybackPresenters.getUserControlsPresenter().addOnShowHideListener(mOnShowHideListener);
    }

    /**
     * Prepare to enter full screen
     */
    public void enterFullscreen() {
        mScreenModeProvider.prepareFullScreenMode();
    }

    /**
     * Prepare to leave full screen
     */
    public void leaveFullscreen() {
        mScreenModeProvider.prepareOverlayScreenMode();
    }

    /**
     * Removes the listeners registered by this controller on the user controls and the decor view.
     */
    public void reset() {
        mPlaybackPresenters.getUserControlsPresenter().removeOnShowHideListener(mOnShowHideListener);
        // Clears the decor view listener outright, so a listener set by other code after
        // construction is removed too.
        mDecorView.setOnSystemUiVisibilityChangeListener(null);
    }

    /**
     * Earlier pending posts are not removed, so each VISIBLE change leads to its own show() call.
     */
    private void showUserControls() {
        // Show the user controls after a short delay
        mDecorView.postDelayed(mShowUserControlsRunnable, SHOW_USER_CONTROLS_DELAY_MILLIS);
    }
}
