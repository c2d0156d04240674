/*
 * Starts video playback dispatch by running a small state machine. executeAction keeps the
 * activity weakly, draws a fresh VideoPlayStateFactory bound to the shared executor, picks a start
 * state from the dispatch data and runs it. The machine hands every state it executes the same
 * factory, the machine itself, the activity, the playback data consumer and the dispatch context.
 * A state moves the flow on by calling executeState with its successor. executeAction must come
 * before any executeState, since the machine reads the activity reference and the factory that it
 * sets, and cleanup destroys whichever state is current.
 */
package com.amazon.avod.playbackclient.activity.dispatch.playback;

import android.app.Activity;
import android.text.TextUtils;

import com.amazon.avod.playbackclient.PlaybackManager;
import com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay.ErrorState;
import com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay.VideoPlayState;
import com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay.VideoPlayStateFactory;
import com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay.VideoPlayStateMachine;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.inject.Provider;

/**
 * A {@link VideoDispatchState} which launches a {@link VideoPlayStateMachine}.
 */
public class TryPlayState extends VideoDispatchState {

    /**
     * Held weakly so a running play state does not keep the activity alive; get() returns null
     * once the activity has been collected.
     */
    private Reference<Activity> mActivityRef;
    private VideoPlayStateFactory mVideoPlayStateFactory;

    /**
     * Tracks only the most recent state. A previous state is replaced without being destroyed;
     * only reset destroys the current one.
     */
    private final VideoPlayStateMachine mPlayStateMachine = new VideoPlayStateMachine() {
        private VideoPlayState mCurrentState = null;

        @Override
        public void executeState(@Nonnull final VideoPlayState newState) {
            Preconditions.checkNotNull(newState, "Cannot set the machine state to null");

            // Dependencies are pushed into each state just before it runs, so the activity is read
            // anew on every transition and may be null.
            newState.setFactory(mVideoPlayStateFactory);
            newState.setMachine(this);
            newState.setActivity(mActivityRef.get());
            newState.setPlaybackDataConsumer(getPlaybackDataConsumer());
            newState.setContext(getContext());

            DLog.logf("%s: transition from %s to %s with context %s.", "VDSM", mCurrentState, newState, getContext());

            // Assigned before execute so that a state which calls executeState from inside execute
            // is replaced as current, and reset then destroys the newest state.
            mCurrentState = newState;
            mCurrentState.execute();
        }

        @Override
        public void cancelDispatch() {
            // Delegates to the outer dispatch state with whatever the weak reference still holds.
            cancelVideoDispatch(mActivityRef.get());
        }

        @Override
        public void reset() {
            // Does nothing if no state has run yet or if reset has already cleared it.
            if (mCurrentState != null) {
                mCurrentState.destroy();
                mCurrentState = null;
            }
        }

        @Override
        public String toString() {
            return mCurrentState == null ? "uninitialized" : mCurrentState.toString();
        }
    };

    private final ExecutorService mExecutor;
    private final Provider<VideoPlayStateFactory> mVideoPlayStateFactoryProvider;
    private final Provider<PlaybackManager> mPlaybackManagerProvider;

    protected TryPlayState(@Nonnull final ExecutorService executor,
            @Nonnull final Provider<VideoPlayStateFactory> videoPlayStateFactoryProvider,
            @Nonnull final Provider<PlaybackManager> playbackManagerProvider) {
        mExecutor = executor;
        mVideoPlayStateFactoryProvider = videoPlayStateFactoryProvider;
        mPlaybackManagerProvider = playbackManagerProvider;
    }

    @Override
    public void executeAction(final Activity activity) {
        mActivityRef = new WeakReference<Activity>(activity);

        // A new factory is drawn on each executeAction and given the executor before the machine
        // passes it to any state.
        mVideoPlayStateFactory = mVideoPlayStateFactoryProvider.get();
        mVideoPlayStateFactory.setExecutor(mExecutor);

        final VideoPlayState playState = getStartState(mVideoPlayStateFactory);

        mPlayStateMachine.executeState(playState);
    }

    @Override
    public void cleanup() {
        mPlayStateMachine.reset();
    }
    
    @Override
    public boolean shouldResetOnNewIntent() {
        return false;
    }
    
    /**
     * Provides the {@link VideoPlayState} to begin execution in
     * @param factory a VideoPlayStateFactory instance
     * @return a VideoPlayState instance
     */
    @Nonnull
    protected VideoPlayState getStartState(final VideoPlayStateFactory factory) {
        final VideoDispatchData dispatchData = getContext().getDispatchData();
        final String asin = dispatchData.getAsin();

        final VideoPlayState playState;

        // An item takes priority over an asin when both are present. With no item and a null or
        // empty asin, the result is an ASIN_AND_ITEM_MISSING error state rather than an exception.
        if (dispatchData.getItem() != null) {
            playState = factory.newItemPlayState();
        } else if (!TextUtils.isEmpty(asin)) {
            playState = factory.newAsinPlayState(asin);
        } else {
            DLog.error("VDSM", ": Must specify either an asin or item to launch video playback");
            playState = factory.newErrorState(ErrorState.Error.ASIN_AND_ITEM_MISSING);
        }
        return playState;
    }
}
