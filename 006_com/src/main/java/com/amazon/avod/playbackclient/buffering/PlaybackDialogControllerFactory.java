/*
 * Holds the activity, media player context, mobile-video info provider and dialog action, and
 * builds the two dialog controllers the trackers use. Both controllers share the activity and
 * dialog action. Only the buffering controller gets the media player context, and only the WAN
 * controller gets the info provider.
 */
package com.amazon.avod.playbackclient.buffering;

import static com.google.common.base.Preconditions.checkNotNull;

import android.app.Activity;

import com.amazon.avod.playbackclient.BasePlaybackActivity.PlaybackDialogAction;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.playbackclient.activity.MobileVideoInfoActivityProvider;

import javax.annotation.Nonnull;

public class PlaybackDialogControllerFactory {
    private final Activity mActivity;
    private final MediaPlayerContext mMediaPlayerContext;
    private final MobileVideoInfoActivityProvider mMobileVideoInfoActivityProvider;
    private final PlaybackDialogAction mPlaybackDialogAction;

    /**
     * All four dependencies are checked here, so a null fails at construction rather than when a
     * controller is created.
     */
    public PlaybackDialogControllerFactory(@Nonnull final Activity activity,
                                           @Nonnull final MediaPlayerContext mediaPlayerContext,
                                           @Nonnull final MobileVideoInfoActivityProvider mobileVideoInfoActivityProvider,
                                           @Nonnull final PlaybackDialogAction playbackDialogAction) {
        mActivity = checkNotNull(activity, "Activity cannot be null");
        mMediaPlayerContext = checkNotNull(mediaPlayerContext, "MediaPlayerContext cannot be null");
        mMobileVideoInfoActivityProvider = checkNotNull(mobileVideoInfoActivityProvider, "MobileVideoInfoActivityProvider cannot be null");
        mPlaybackDialogAction = checkNotNull(playbackDialogAction, "PlaybackDialogAction cannot be null");
    }

    /**
     * Each call returns a new controller.
     */
    public BufferingDialogController createBufferingDialogController() {
        final BufferingDialogController bufferingDialogController =
                new BufferingDialogController(
                        mActivity,
                        mMediaPlayerContext,
                        mPlaybackDialogAction);
        return bufferingDialogController;
    }

    /**
     * Each call returns a new WanDialogController with its own lazily created dialogs. A tracker's
     * isDisplayed checks therefore see only dialogs shown through the instance it was given.
     */
    public WanDialogController createWanDialogController() {
        final WanDialogController wanDialogController =
                new WanDialogController(
                        mActivity,
                        mMobileVideoInfoActivityProvider,
                        mPlaybackDialogAction);
        return wanDialogController;
    }
}
