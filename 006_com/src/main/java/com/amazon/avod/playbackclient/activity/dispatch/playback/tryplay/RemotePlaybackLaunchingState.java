package com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay;

import android.app.Activity;

import com.amazon.avod.playbackclient.CachedVideoPresentation;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.playbackclient.PlaybackManager;
import com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay.ErrorState.Error;
import com.amazon.avod.playbackclient.utils.PlaybackActivityUtils;
import com.amazon.avod.threading.UIThreadUtils;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.inject.Provider;

/**
 * State that hands the player context for remote playback over to the playback data consumer.
 */
public class RemotePlaybackLaunchingState extends VideoPlayState {

    private final MediaPlayerContext mPlayerContext;
    private final Provider<PlaybackManager> mPlaybackManagerProvider;

    /**
     * Both arguments are required; a null throws NullPointerException at construction.
     */
    RemotePlaybackLaunchingState(@Nonnull final MediaPlayerContext mediaPlayerContext,
                                 @Nonnull final Provider<PlaybackManager> playbackManagerProvider) {
        mPlayerContext = Preconditions.checkNotNull(mediaPlayerContext);
        mPlaybackManagerProvider = Preconditions.checkNotNull(playbackManagerProvider);
    }

    @Override
    public void executeAction() {
        final Activity activity = getActivityIfAvailable();

        if (activity == null) {
            goToAndExecute(getFactory().newErrorState(Error.ACTIVITY_UNAVAILABLE));
        } else {
            // Only pass the player context on if the activity is still in the foreground.
            UIThreadUtils.postToUIThread(new Runnable() {
                @Override
                public void run() {
                    // Foreground is checked when the posted task runs, not when it is posted,
                    // since the activity can leave the foreground in between. If it has, playback
                    // is destroyed and the dispatch cancelled.
                    final boolean activityInForeground = PlaybackActivityUtils.isActivityInForeground(activity);
                    if (!activityInForeground) {
                        DLog.warn("VDSM", ": Dispatch activity left foreground before PlayingState finished execution. Destroying Playback to cancel session.");
                        mPlaybackManagerProvider.get().terminatePlaybackInProgress();
                        cancelVideoDispatch();
                    } else {
                        // Remote launches pass no cached presentation, only the player context.
                        getPlaybackDataConsumer().onPlaybackDataAvailable(mPlayerContext, (CachedVideoPresentation) null);
                    }
                }
            });
        }
    }
}
