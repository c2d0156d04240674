package com.amazon.avod.playback.player.states;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playback.PlaybackSessionProtocol;
import com.amazon.avod.playback.event.playback.PlaybackLoadedEvent;
import com.amazon.avod.playback.player.actions.Action;
import com.amazon.avod.playback.player.actions.ActionType;
import com.amazon.avod.playback.player.actions.LoadAction;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

/**
 * Loads the content: starts the protocol at the start time, configures the renderer's codecs and
 * fills the renderer until it can start playing, then posts a {@link PlaybackLoadedEvent}.
 *
 * A launch requested before the content is loaded is held back until it is, and a play requested
 * before the launch (the player's listeners hear of the load before the launch may come) follows
 * the launch.
 */
public class LoadingState extends BufferFillingState {
    private boolean mIsLoaded;
    private Action mPendingLaunch;
    private Action mPendingPlay;

    public LoadingState(final PlaybackStateDependencies playbackStateDependencies,
            final PlaybackStateContext playbackStateContext) {
        super(playbackStateDependencies, playbackStateContext);
    }

    @Override
    public PlaybackState getState() {
        return PlaybackState.Loading;
    }

    @Override
    public void onEnter(final Action action) throws MediaException {
        Preconditions.checkArgument(action instanceof LoadAction, "Can only accept LoadAction in LoadingState!");
        final LoadAction loadAction = (LoadAction) action;
        final VideoSpecification spec = loadAction.getSpec();
        final PlaybackSessionProtocol protocol = loadAction.getProtocol();

        mIsLoaded = false;
        mPendingLaunch = null;
        mPendingPlay = null;
        resetProgress();

        mPlaybackStateContext.setSpecification(spec);
        mPlaybackStateContext.setProtocol(protocol);
        mPlaybackStateDependencies.getDataForwarder().setProtocol(protocol);

        final MediaProfiler profiler = getProfiler();
        profiler.start(ProfilerTags.LOAD_CONTENT);
        final TimeSpan startTime = spec.getStartTime();
        protocol.start(startTime);
        // Until the renderer renders, the play position is the start time. The timeline is read
        // first so that the override is tied to what the renderer reports now.
        getTimeline().getCurrentPlayTime();
        getTimeline().setOverrideTime(startTime);
        getRenderer().configureCodecs(protocol.getVideoConfig(), protocol.getAudioConfig(), protocol.isEncryptedContent());
        profiler.stop(ProfilerTags.LOAD_CONTENT);
    }

    @Override
    public void onExecute() throws MediaException {
        if (mIsLoaded) {
            waitForNextAction();
            return;
        }
        if (fillRenderer()) {
            mIsLoaded = true;
            DLog.logf("Content loaded at %s", getPlaybackTime());
            if (mPendingLaunch != null) {
                // Queued before the loaded event, so it comes before any action the event causes.
                enqueueAction(mPendingLaunch);
                mPendingLaunch = null;
            }
            postEvent(new PlaybackLoadedEvent(getPlaybackTime()));
        }
    }

    @Override
    public PlaybackState getNextState(final Action action) throws MediaException {
        if (action.getActionType() == ActionType.LaunchPlayback && !mIsLoaded) {
            DLog.log("Launch requested before the content is loaded; holding it until it is.");
            mPendingLaunch = action;
            return null;
        }
        if (action.getActionType() == ActionType.Play) {
            DLog.log("Play requested before the launch; holding it until the launch.");
            mPendingPlay = action;
            return null;
        }
        return super.getNextState(action);
    }

    @Override
    public void onExit() throws MediaException {
        mPendingLaunch = null;
        if (mPendingPlay != null) {
            // Queued after the launch that ends this state, so the launched playback plays.
            enqueueAction(mPendingPlay);
            mPendingPlay = null;
        }
    }

    private static class ProfilerTags {
        public static final String LOAD_CONTENT = "PlaybackEngine.loadContent";
    }
}
