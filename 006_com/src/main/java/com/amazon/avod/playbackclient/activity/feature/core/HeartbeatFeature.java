/*
 * Creates a playback heartbeat when playback is prepared and attaches it to the controller's video
 * player, but only when an account ID is cached and the player context's URL type counts as
 * content. The heartbeat is built from the user ID, title ID, the event reporter's watch session
 * ID, the session manager's session ID and the download flag. prepareForPlayback stores the
 * presentation's event reporter, and reset clears it. initialize and destroy do nothing.
 * FeatureProvider builds instances, taking the account and session managers from their singletons.
 */
package com.amazon.avod.playbackclient.activity.feature.core;

import android.app.Activity;

import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.identity.Identity;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.playbackclient.PlaybackContext;
import com.amazon.avod.playbackclient.activity.feature.PlaybackFeature;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.control.VideoClientPresentation;
import com.amazon.avod.playbackclient.resume.heartbeat.PlaybackHeartbeat;
import com.amazon.avod.playbackclient.resume.heartbeat.PlaybackHeartbeatFactory;
import com.amazon.avod.session.SessionManager;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.inject.Provider;

/**
 * Feature responsible for attaching a playback heartbeat to the video player.
 */
public class HeartbeatFeature implements PlaybackFeature {
    private final PlaybackHeartbeatFactory mPlaybackHeartbeatFactory;
    private final AccountManager mAccountManager;
    private final SessionManager mSessionManager;
    /**
     * Set on every prepareForPlayback call and nulled by reset; it is read only inside
     * prepareForPlayback, to get the watch session ID.
     */
    private PlaybackEventReporter mEventReporter;

    /**
     * Each dependency is checked with checkNotNull, so a null argument throws NullPointerException
     * with the given message and no instance is built.
     */
    @VisibleForTesting
    HeartbeatFeature(@Nonnull final PlaybackHeartbeatFactory playbackHeartbeatFactory,
                     @Nonnull final AccountManager accountManager,
                     @Nonnull final SessionManager sessionManager) {
        this.mPlaybackHeartbeatFactory = Preconditions.checkNotNull(
                playbackHeartbeatFactory, "playbackHeartbeatFactory cannot be null");
        this.mAccountManager = Preconditions.checkNotNull(
                accountManager, "accountManager cannot be null");
        this.mSessionManager = Preconditions.checkNotNull(
                sessionManager, "sessionManager cannot be null");
    }

    @Override
    public void initialize(final Activity activity) {
        //no-op
    }

    @Override
    public void prepareForPlayback(final PlaybackContext context) {
        final VideoClientPresentation videoClientPresentation = context.getVideoPresentation();
        final MediaPlayerContext playerContext = videoClientPresentation.getMediaPlayerContext();
        final PlaybackController playbackController = context.getPlaybackController();
        // Stored before the eligibility check, so the reporter is kept even when no heartbeat is
        // created.
        this.mEventReporter = videoClientPresentation.getReporter();

        final String userId = mAccountManager.getLoggedInAccountIDFromCache();
        // A missing cached account ID or a non-content URL type skips the heartbeat entirely;
        // playback preparation still completes without it.
        if ((userId != null) && UrlType.isContent(playerContext.getContentUrlType())) {
            final PlaybackHeartbeat heartbeat = mPlaybackHeartbeatFactory
                    .newPlaybackHeartbeat(userId,
                                          playerContext.getVideoSpec().getTitleId(),
                                          this.mEventReporter.getUserWatchSessionId(),
                                          this.mSessionManager.getSessionId(),
                                          playerContext.isDownload());

            // The heartbeat is not kept in a field, so the feature holds no reference to it after
            // attaching it to the player.
            heartbeat.attachToPlayer(getVideoPlayer(playbackController));
        }
    }

    private static VideoPlayer getVideoPlayer(PlaybackController playbackController){
        return playbackController.getPlayer();
    }

    @Override
    public void reset() {
        this.mEventReporter = null;
    }

    @Override
    public void destroy() {
        //no-op
    }

    /**
     * Each get() call returns a new HeartbeatFeature, while every instance shares the single
     * factory given at construction.
     */
    public static class FeatureProvider implements Provider<HeartbeatFeature> {

        private final PlaybackHeartbeatFactory mPlaybackHeartbeatFactory;

        public FeatureProvider(@Nonnull final PlaybackHeartbeatFactory playbackHeartbeatFactory) {
            this.mPlaybackHeartbeatFactory = Preconditions.checkNotNull(
                    playbackHeartbeatFactory, "playbackHeartbeatFactory cannot be null");
        }

        @Override
        public HeartbeatFeature get() {
            // The account manager and session manager are fetched from their singletons at each
            // get() call, not when the provider is constructed.
            return new HeartbeatFeature(this.mPlaybackHeartbeatFactory,
                                        Identity.getInstance().getAccountManager(),
                                        SessionManager.getInstance());
        }
    }
}
