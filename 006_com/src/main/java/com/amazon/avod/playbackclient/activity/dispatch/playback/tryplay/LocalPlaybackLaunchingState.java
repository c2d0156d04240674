/*
 * Hands a cached presentation of locally stored content to the playback data consumer.
 * executeAction checks that the activity is still available, gets or creates the presentation from
 * the PlaybackManager, and tags its reporter with the client session id when there is one. On the
 * UI thread it then passes the player context and presentation on, or, if the activity has left
 * the foreground, terminates the playback in progress and cancels the dispatch. A missing activity
 * or presentation moves to an ErrorState with ACTIVITY_UNAVAILABLE or PREPARE_FAILED.
 */
package com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay;

import android.app.Activity;

import com.amazon.avod.media.playback.VideoOptions;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playbackclient.CachedVideoPresentation;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.playbackclient.PlaybackManager;
import com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchData;
import com.amazon.avod.playbackclient.utils.PlaybackActivityUtils;
import com.amazon.avod.threading.UIThreadUtils;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Provider;

/**
 * State for launching locally cached content from the device
 */
public class LocalPlaybackLaunchingState extends VideoPlayState {

    private final MediaPlayerContext mPlayerContext;
    private final VideoSpecification mVideoSpecification;
    private final VideoOptions mVideoOptions;
    private final VideoDispatchData mVideoDispatchData;
    /**
     * Used both to create the presentation and, on the UI thread, to terminate playback if the
     * activity leaves the foreground.
     */
    private final Provider<PlaybackManager> mPlaybackManagerProvider;

    /**
     * Every argument is null-checked, so a missing dependency fails at construction rather than
     * during playback.
     */
    LocalPlaybackLaunchingState(@Nonnull final MediaPlayerContext playerContext,
                         @Nonnull final VideoSpecification videoSpec,
                         @Nonnull final VideoOptions videoOptions,
                         @Nonnull final VideoDispatchData dispatchData,
                         @Nonnull final Provider<PlaybackManager> playbackManagerProvider) {
        mPlayerContext = Preconditions.checkNotNull(playerContext);
        mVideoSpecification = Preconditions.checkNotNull(videoSpec);
        mVideoOptions = Preconditions.checkNotNull(videoOptions);
        mVideoDispatchData = Preconditions.checkNotNull(dispatchData);
        mPlaybackManagerProvider = Preconditions.checkNotNull(playbackManagerProvider);
    }

    @Override
    public void executeAction() {
        // go to the error state if our activity is no longer available
        final Activity activity = getActivityIfAvailable();
        if (activity == null) {
            goToAndExecute(getFactory().newErrorState(ErrorState.Error.ACTIVITY_UNAVAILABLE));
            return;
        }

        final CachedVideoPresentation cachedVideoPresentation = createVideoPresentation(
                mVideoSpecification, mVideoOptions);
        // A null presentation ends in PREPARE_FAILED, which shows connection or general messaging
        // depending on the data connection.
        if (cachedVideoPresentation == null) {
            goToAndExecute(getFactory().newErrorState(ErrorState.Error.PREPARE_FAILED));
            return;
        }

        // Add customer client session id to playback metrics
        final String clientSessionId = mVideoDispatchData.getClientSessionId();
        // Null or empty session ids are skipped, so the reporting tag is only added with a real
        // value.
        if (!Strings.isNullOrEmpty(clientSessionId)) {
            cachedVideoPresentation.getPresentation().getReporter()
                    .appendReportingTag("clientSessionId", clientSessionId);
        }

        UIThreadUtils.postToUIThread(new Runnable() {
            @Override
            public void run() {
                // The activity was captured before posting, so its foreground state is checked
                // again when the runnable actually runs.
                if (!PlaybackActivityUtils.isActivityInForeground(activity)) {
                    // The dispatch activity left the foreground before we finished, so terminate
                    // the playback in progress instead of handing off the presentation
                    DLog.warn("VDSM", ": Dispatch activity left foreground before "
                            + "PlayingState finished execution. Destroying Playback to cancel "
                            + "session.");
                    mPlaybackManagerProvider.get().terminatePlaybackInProgress();
                    cancelVideoDispatch();
                } else {
                    // This is the only path that hands the presentation on; every other path ends
                    // in cancellation or an error state.
                    getPlaybackDataConsumer().onPlaybackDataAvailable(mPlayerContext,
                            cachedVideoPresentation);
                }
            }
        });
    }

    /**
     * Creates a VideoPresentation to encapsulate how to play the next piece of content.
     */
    @Nullable
    private CachedVideoPresentation createVideoPresentation(
            @Nonnull final VideoSpecification videoSpec,
            @Nonnull final VideoOptions videoOptions) {
        // A manager is taken from the provider on each call; a null result from it is turned into
        // PREPARE_FAILED by executeAction.
        final PlaybackManager playbackManager = mPlaybackManagerProvider.get();

        return playbackManager.getOrCreateVideoIgnoringLock(videoSpec, videoOptions);
    }

}
