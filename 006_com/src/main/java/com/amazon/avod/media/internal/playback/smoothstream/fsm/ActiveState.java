package com.amazon.avod.media.internal.playback.smoothstream.fsm;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.playback.event.playback.PlaybackPerformanceEvent;
import com.amazon.avod.playback.event.playback.PlaybackStartEvent;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;

import javax.annotation.Nonnull;

/**
 * The steady state of the player. Entered on {@link Triggers.Type#ACTIVATE} and left on {@link Triggers.Type#RESTART}
 * or {@link Triggers.Type#TEARDOWN}; while in this state the player is functional.
 */
class ActiveState extends PlayerLifecycleState {

    public ActiveState(final PlayerLifecycleStateMachine owningMachine,
                       final PlayerLifecycleStateDependencies playerDependencies,
                       final PlayerLifecycleStateContext playerState) {
        super(owningMachine, Type.ACTIVE, playerDependencies, playerState);
    }

    @Override
    protected void doEnter(@Nonnull final Trigger<Triggers.Type> trigger) {
        // Enter triggers need to be activation triggers, which have an associated output settings object.
        Preconditions.checkArgument(trigger instanceof Triggers.Activate , "trigger must be instance of Triggers.Activating");
        // The cast cannot fail here because the check above rejects every trigger that is not a
        // Triggers.Activate, and only ACTIVATE leads into this state.
        VideoRenderingSettings outputSettings = (
                (Triggers.Activate) trigger ).getSettings();

        // Save values to state and engage the player.
        mPlayerState.setOutputSettings(outputSettings);

        // Pause downloads and keep the token for later release
        Object pauseToken = mPlayerDependencies.getDownloadManager().pauseDownloads();
        // The token is kept in the shared context so that a later state can use it. Entering
        // IdleState clears it through reset().
        mPlayerState.setDownloadsPausedToken(pauseToken);

        // Restrict background downloads while playing
        mPlayerDependencies.getDownloadService().restrictBackgroundDownloads(true);

        /* Allow playback beyond the already buffered content. */
        ContentSession session = mPlayerState.getSession();
        // A missing session fails with IllegalStateException rather than MediaException, so
        // enter() does not turn it into a fatal playback error.
        Preconditions.checkState(session != null);
        session.setPlaybackRestrictedToBufferedContent(false);

        // The handler is registered before playback launches, so events the engine posts from
        // launch onward reach the handlers below. exit() unregisters it.
        mPlayerDependencies.getPlaybackEventTransport().registerEventBusHandler(this);

        mPlayerState.getPlaybackEngine().launchPlayback(mPlayerState.getOutputSettings());
    }

    @Override
    public void exit(@Nonnull final Trigger<Triggers.Type> trigger) {
        Preconditions.checkNotNull(trigger, "exit() must be called with a valid trigger.");

        // Exit only unregisters the event handler. The download pause token and the background
        // download restriction set in doEnter are left as they are.
        mPlayerDependencies.getPlaybackEventTransport().unregisterEventBusHandler(this);
    }

    @Subscribe
    public void onPlaybackPerformanceEvent(final PlaybackPerformanceEvent playbackPerformanceEvent) {
        ContentSession session = mPlayerState.getSession();
        Preconditions.checkState(session != null);

        // Pass playback performance only to streaming sessions
        if (session.getContext() != null && session.getContext().getSessionType() == ContentSessionType.STREAMING) {
            session.setPlaybackPerformanceReport(playbackPerformanceEvent.getPlaybackPerformanceReport());
        }
    }

    @Subscribe
    public void onPlaybackStartEvent(final PlaybackStartEvent playbackStartEvent) {
        final ContentSession session = mPlayerState.getSession();
        Preconditions.checkState(session != null);

        // Validation runs on the dependencies' executor, not on the state machine thread. The
        // session is captured now, so a later context reset does not affect the task. A failure
        // posts a fatal error and triggers teardown from that thread.
        mPlayerDependencies.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mPlayerDependencies.getContentUrlPolicyManager().validate(session, mPlayerDependencies.getEventReporter().getUserWatchSessionId());
                } catch (final MediaException e) {
                    DLog.exceptionf(e, "Caught exception asynchronously validating playback rights for content %s!", mPlayerState.getVideoSpec());
                    handleError(e);
                }
            }
        });
    }
}
