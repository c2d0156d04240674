/*
 * Routes user playback commands to a video player through a state machine that holds one state per
 * playback mode. Play and pause go straight to the player and record the playing flag in a
 * controller context. Scrubbing, seek commit and cancel, fast-forward and rewind go to the state
 * machine. In factory-built controllers that context is shared by the state machine, its states
 * and the event dispatch, so state kept there is visible to all of them. A listener registered on
 * the dispatch at construction keeps the playing flag in step with player events and fires
 * profiler markers. The nested factory wires the context, state map, state machine and dispatch in
 * that order.
 */
package com.amazon.avod.playbackclient.control;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.perf.Marker;
import com.amazon.avod.perf.PlaybackMarkers;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playbackclient.control.states.IdlePlaybackControllerState;
import com.amazon.avod.playbackclient.control.states.NormalPlaybackControllerState;
import com.amazon.avod.playbackclient.control.states.PlaybackControllerContext;
import com.amazon.avod.playbackclient.control.states.PlaybackControllerState;
import com.amazon.avod.playbackclient.control.states.PlaybackControllerStateMachineImpl;
import com.amazon.avod.playbackclient.control.states.ScrubbingPlaybackControllerState;
import com.amazon.avod.playbackclient.control.states.SmartSpeedingPlaybackControllerState;
import com.amazon.avod.threading.ThreadUtils;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Wraps a VideoPlayer and acts as a single point of entry to a video player.
 * It provides behavior such as scrubbing, rewinding, fast forwarding, etc.
 * The controller accomplishes this by relaying relevant events through its own event-dispatch.
 */
public class VideoPlayerPlaybackController implements PlaybackController {
    private final VideoPlayer mVideoPlayer;
    private final PlaybackEventDispatch mEventDispatch;
    /**
     * Holds the playing flag and the thumb position read by isPlaying and getThumbPosition.
     */
    private final PlaybackControllerContext mContext;
    private final PlaybackControllerStateMachineImpl mStateMachine;

    @VisibleForTesting
    public VideoPlayerPlaybackController(@Nonnull final VideoPlayer videoPlayer,
                                         @Nonnull final PlaybackEventDispatch eventDispatch,
                                         @Nonnull final PlaybackControllerContext context,
                                         @Nonnull final PlaybackControllerStateMachineImpl stateMachine) {
        mVideoPlayer = Preconditions.checkNotNull(videoPlayer);
        mEventDispatch = Preconditions.checkNotNull(eventDispatch);
        mContext = Preconditions.checkNotNull(context);
        mStateMachine = Preconditions.checkNotNull(stateMachine);

        // mStateListener is a field initializer, and Java runs those before the constructor body,
        // so it is already non-null when it is registered here.
        mEventDispatch.addPlaybackStateEventListener(mStateListener);
    }

    @Override
    public void setEnabled(final boolean isEnabled) {
        // Enabling always requests NORMAL and disabling always requests IDLE, whatever mode is
        // currently active.
        mStateMachine.transitionTo(isEnabled ? PlaybackProgressEventListener.Mode.NORMAL : PlaybackProgressEventListener.Mode.IDLE);

        // The dispatch is initialized only on enable and only after the transition. Disabling does
        // not undo it, and each repeated enable calls initialize again.
        if (isEnabled) {
            mEventDispatch.initialize();
        }
    }

    @Override
    public PlaybackProgressEventListener.Mode getMode() {
        return mStateMachine.getMode();
    }

    @Override
    public void play() {
        // The flag is set before the player call, so isPlaying reports true even before the
        // player's start event arrives. The state listener sets the flag again when player events
        // come in.
        mContext.setIsPlaying(true);
        mVideoPlayer.start();
    }

    @Override
    public void pause() {
        // Same order as play: the flag is cleared first, then the player is paused.
        mContext.setIsPlaying(false);
        mVideoPlayer.pause();
    }

    @Override
    public boolean isPlaying() {
        return mContext.getIsPlaying();
    }

    @Override
    public void setThumbPosition(int thumbPositionMillis) {
        mStateMachine.scrub(thumbPositionMillis);
    }

    @Override
    public void seekToThumbPosition() {
        mStateMachine.commitPlayerUpdate();
    }

    @Override
    public void cancelThumbUpdate() {
        mStateMachine.cancelPlayerUpdate();
    }

    @Override
    public int getThumbPosition() {
        // -1 means the context holds no thumb position, and the player's current position is used
        // instead. For example, a held thumb of 30000 returns 30000, while -1 with the player at
        // 12000 returns 12000.
        int thumbPosition = mContext.getThumbPosition();
        if (thumbPosition == -1) {
            thumbPosition = mVideoPlayer.getCurrentPosition();
        }
        return thumbPosition;
    }

    @Override
    public int getVideoPosition() {
        // Unlike getThumbPosition, this always returns the player's position, even while a thumb
        // position is held.
        return mVideoPlayer.getCurrentPosition();
    }

    @Override
    public int getBufferPercentage() {
        return mVideoPlayer.getBufferPercentage();
    }

    @Override
    public int getDuration() {
        return mVideoPlayer.getDuration();
    }

    @Override
    public void fastForward() {
        // true asks the state machine to speed forward; rewind passes false through the same call.
        mStateMachine.speed(true);
    }

    @Override
    public void rewind() {
        mStateMachine.speed(false);
    }

    @Override
    public PlaybackEventDispatch getEventDispatch() {
        return mEventDispatch;
    }

    @Override
    public VideoPlayer getPlayer() {
        return mVideoPlayer;
    }

    /*
     * Tracks the player's play state in the controller context and triggers the matching perf markers.
     */
    private final PlaybackStateEventListener mStateListener = new PlaybackStateEventListener() {
        // Each callback starts with the UI-thread check, so the dispatch has to deliver these
        // events on the UI thread.
        @Override
        public void onStart(final PlaybackEventContext playbackEventContext) {
            ThreadUtils.throwIfNotOnUIThread();
            DLog.logf("PlaybackEvent:State:Video:Start (%s)", mContext);

            // The event-specific marker fires first, then the flag changes, then the play-state
            // marker. Start and resume both end in the playing marker, and stop and pause both end
            // in the paused marker.
            Profiler.trigger(PlaybackMarkers.PLAYBACK_START);
            mContext.setIsPlaying(true);
            Profiler.trigger(Marker.PLAYSTATE_CHANGED_TO_PLAYING);
        }

        @Override
        public void onStop(final PlaybackEventContext playbackEventContext) {
            ThreadUtils.throwIfNotOnUIThread();
            DLog.logf("PlaybackEvent:State:Video:Stop (%s)", mContext);

            Profiler.trigger(PlaybackMarkers.PLAYBACK_STOP);
            mContext.setIsPlaying(false);
            Profiler.trigger(Marker.PLAYSTATE_CHANGED_TO_PAUSED);
        }

        @Override
        public void onResume(final PlaybackEventContext playbackEventContext) {
            ThreadUtils.throwIfNotOnUIThread();
            DLog.logf("PlaybackEvent:State:Video:Resume (%s)", mContext);

            Profiler.trigger(PlaybackMarkers.PLAYBACK_RESUME);
            mContext.setIsPlaying(true);
            Profiler.trigger(Marker.PLAYSTATE_CHANGED_TO_PLAYING);
        }

        @Override
        public void onPause(final PlaybackEventContext playbackEventContext) {
            ThreadUtils.throwIfNotOnUIThread();
            DLog.logf("PlaybackEvent:State:Video:Pause (%s)", mContext);

            Profiler.trigger(PlaybackMarkers.PLAYBACK_PAUSE);
            mContext.setIsPlaying(false);
            Profiler.trigger(Marker.PLAYSTATE_CHANGED_TO_PAUSED);
        }

        @Override
        public void onSeekStart(final TimeSpan targetSeekTime, final PlaybackEventContext playbackEventContext) {
            ThreadUtils.throwIfNotOnUIThread();
            DLog.logf("PlaybackEvent:State:Seek:Start (%s)", mContext);
        }

        @Override
        public void onSeekEnd(final PlaybackEventContext playbackEventContext) {
            ThreadUtils.throwIfNotOnUIThread();
            DLog.logf("PlaybackEvent:State:Seek:End (%s)", mContext);
            // Every completed seek triggers this marker, whatever the seek's distance or
            // direction.
            Profiler.trigger(Marker.PLAYSTATE_CHANGED_TO_REWIND_TEN_SECONDS);
        }
    };

    /**
     * Use to create new instances of VideoPlayerPlaybackController or one of its dependencies.
     */
    public static class Factory {

        /**
         * One dispatch factory is kept per controller factory and is used for every controller it
         * creates.
         */
        private final PlaybackEventDispatchFactory mDispatchFactory;

        public Factory() {
            mDispatchFactory = new PlaybackEventDispatchFactory();
        }

        /**
         * Creates an instance of VideoPlayerPlaybackController and all nonvisible dependencies
         * required for it to run.
         *
         * @param videoPlayer The video player to wrap
         * @param nameTagForLogs A tag useful for identifying this controller in logs and reports.
         * @return The wrapping playback controller.
         */
        public VideoPlayerPlaybackController
                createFull(@Nonnull final VideoPlayer videoPlayer,
                           @Nonnull final String nameTagForLogs) {
            // Each call builds a fresh context and state machine, so two controllers from one
            // factory share only the dispatch factory.
            final PlaybackControllerContext context = new PlaybackControllerContext(nameTagForLogs);
            final PlaybackControllerStateMachineImpl stateMachine = new PlaybackControllerStateMachineImpl(context);

            // An EnumMap keyed by mode. Here each of the four modes gets its own state, and the
            // three non-idle states share the same state machine, context and player.
            Map<PlaybackProgressEventListener.Mode, PlaybackControllerState> states = Maps.newEnumMap(PlaybackProgressEventListener.Mode.class);
            states.put(PlaybackProgressEventListener.Mode.IDLE, new IdlePlaybackControllerState());
            states.put(PlaybackProgressEventListener.Mode.NORMAL, new NormalPlaybackControllerState(stateMachine, context, videoPlayer));
            states.put(PlaybackProgressEventListener.Mode.SCRUBBING, new ScrubbingPlaybackControllerState(stateMachine, context, videoPlayer));
            states.put(PlaybackProgressEventListener.Mode.SPEEDING, new SmartSpeedingPlaybackControllerState(stateMachine, context, videoPlayer));

            // States are installed before the dispatch is created and attached, and the controller
            // is built last. Its constructor therefore registers its listener on a dispatch
            // already attached to the player.
            stateMachine.initialize(states);

            PlaybackEventDispatch eventDispatch = mDispatchFactory.createAndAttachDispatch(videoPlayer, context);

            return new VideoPlayerPlaybackController(videoPlayer, eventDispatch, context, stateMachine);
        }

        /**
         * Creates a controller whose scrubbing and speeding modes fall back to normal playback.
         */
        @SuppressWarnings("WeakerAccess")
        public VideoPlayerPlaybackController
        createSimple(@Nonnull final VideoPlayer videoPlayer,
                     @Nonnull final String nameTagForLogs) {
            final PlaybackControllerContext context = new PlaybackControllerContext(nameTagForLogs);
            final PlaybackControllerStateMachineImpl stateMachine = new PlaybackControllerStateMachineImpl(context);

            Map<PlaybackProgressEventListener.Mode, PlaybackControllerState> states = Maps.newEnumMap(PlaybackProgressEventListener.Mode.class);

            PlaybackControllerState idleState = new IdlePlaybackControllerState();
            PlaybackControllerState normalState = new NormalPlaybackControllerState(stateMachine, context, videoPlayer);

            states.put(PlaybackProgressEventListener.Mode.IDLE, idleState);
            states.put(PlaybackProgressEventListener.Mode.NORMAL, normalState);
            // SCRUBBING and SPEEDING map to the same instance as NORMAL, so scrub and speed
            // requests are handled by the normal state. For example, fastForward still calls
            // speed(true), but the normal state receives it.
            states.put(PlaybackProgressEventListener.Mode.SCRUBBING, normalState);
            states.put(PlaybackProgressEventListener.Mode.SPEEDING, normalState);

            stateMachine.initialize(states);

            // The dispatch and controller are then built in the same order as in createFull.
            PlaybackEventDispatch eventDispatch = mDispatchFactory.createAndAttachDispatch(videoPlayer, context);

            return new VideoPlayerPlaybackController(videoPlayer, eventDispatch, context, stateMachine);
        }
    }
}
