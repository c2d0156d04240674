package com.amazon.avod.media.internal.playback.smoothstream.fsm;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.smoothstream.StreamSelections;
import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.smoothstream.RestartBeginEvent;
import com.amazon.avod.util.DLog;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;

import javax.annotation.Nonnull;

/**
 * The {@link TeardownState} is responsible for cleaning up and releasing the resources that were
 * used during an ongoing playback session. On {@link #doEnter(Trigger)} it shuts down the data collector,
 * closes the playback engine, ends the {@link ContentSession}, releases the event reporter and lets
 * paused downloads resume.
 */
class TeardownState extends PlayerLifecycleState {
    /**
     * Creates the state, caching the provided arguments as members.
     *
     * @param owningMachine
     * @param dependencies
     * @param stateContext The stateContext object that is shared by all states. The stateContext is
     *                     used as a communication layer between states.
     */
    public TeardownState(final PlayerLifecycleStateMachine owningMachine,
                         final PlayerLifecycleStateDependencies dependencies,
                         final PlayerLifecycleStateContext stateContext) {
        super(owningMachine, Type.TEARDOWN, dependencies, stateContext);
    }

    @Override
    protected void doEnter(@Nonnull final Trigger<Triggers.Type> trigger) {
        // This check guards the getType() calls below.
        Preconditions.checkNotNull(trigger, "exit() must be called with a valid trigger.");

        DLog.log("Closing playback session.");
        Stopwatch functionTimer = Stopwatch.createStarted();

        if (trigger.getType() == Triggers.Type.RESTART) {
            // A RESTART trigger requires a session in the shared context. This path reads it
            // without a null check.
            final StreamSelections selections = mPlayerState.getSession().getContext().getStreamSelections();
            // The language falls back to "unknown" when the audio stream reports none.
            final String language = MoreObjects.firstNonNull(selections.getAudioStream().getLanguage(), "unknown");
            // fire message with video spec (what we see on Prepare&Activate) and new spec, which we get from the teardownTrigger
            mPlayerDependencies.getPlaybackEventTransport().postEvent(
                new RestartBeginEvent(mPlayerState.getVideoSpec(), ((Triggers.Restart) trigger).newSpec, language));
        }

        mPlayerDependencies.getDataCollector().shutdown();

        // Shutdown the playback engine
        if (mPlayerState.getPlaybackEngine() != null) {
            mPlayerState.getPlaybackEngine().close();
        }

        // Shutdown the content session
        final ContentSession session = mPlayerState.getSession();
        // The engine and the session are each null-checked, since prepare may not have stored
        // them.
        if (session != null) {
            session.end();
        }

        mPlayerDependencies.getEventReporter().releaseAll();
        // Tell the download manager it can resume staging/downloading remaining downloads back to disk.
        final Object pauseToken = mPlayerState.getDownloadsPausedToken();
        // The pause token is passed on as stored in the shared context.
        mPlayerDependencies.getDownloadManager().resumeDownloads(pauseToken);
        // Tell the download service not to restrict its background activity any longer.
        mPlayerDependencies.getDownloadService().restrictBackgroundDownloads(false);
        // Only TEARDOWN shuts down the event transport. RESTART leaves it running.
        if (trigger.getType() == Triggers.Type.TEARDOWN) {
            mPlayerDependencies.getPlaybackEventTransport().shutdown();
        }

        DLog.logf("Closed playback session in %s.", new TimeSpan(functionTimer.stop()));

        // TEARDOWN_COMPLETE fires only for RESTART, and only after every resource above has been
        // released.
        if (trigger.getType() == Triggers.Type.RESTART) {
            // Restart Event has been put in EventBus queue, so now I can put completed.
            doTrigger(Triggers.TEARDOWN_COMPLETE_TRIGGER);
        }
    }
}
