package com.amazon.avod.playbackclient.control.states;

import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.playbackclient.control.PlaybackProgressEventListener;
import com.amazon.avod.playbackclient.control.states.speeding.internal.InternalSpeedingState;
import com.amazon.avod.playbackclient.control.states.speeding.internal.SeekSpeedConfigInterpreter;
import com.amazon.avod.playbackclient.control.states.speeding.internal.SpeedingConfig;
import com.amazon.avod.playbackclient.utils.LoopRunner;
import com.amazon.avod.util.Assertions;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Runs fast-forward and rewind as a simulated thumb that a periodic loop moves, and seeks the
 * player only when the session is committed. onEnter reads the player's position and duration,
 * builds a SpeedingConfig from the duration, and starts a LoopRunner that runs mProgressTick; each
 * tick asks the current inner transitioning state for the next position, stores it in the context
 * and notifies progress. The inner states form a second machine: Enter, Main, a speed-bump state
 * and an ignore-bump state near each end, and Exit once the thumb reaches either end, which
 * commits automatically. A commit or cancel moves the outer machine to NORMAL, whose transition
 * calls onExit to stop the loop.
 */
@NotThreadSafe
public class SmartSpeedingPlaybackControllerState implements PlaybackControllerState {

    private final PlaybackControllerStateMachine mStateMachine;
    private final PlaybackControllerContext mContext;
    private final VideoPlayer mVideoPlayer;

    private final LoopRunner.Factory mLoopRunnerFactory;
    /**
     * Non-null only between onEnter and onExit; each session creates a new runner.
     */
    private LoopRunner mLoopRunner;

    /**
     * One instance of each inner state is created and reused across sessions. Each instance holds
     * its own speed state, which is handed over on each inner transition.
     */
    private final EnterState mEnterState = new EnterState();
    private final InternalSpeedTransitioningState mIgnoreRewBumpState = new IgnoreRewindBumpState();
    private final InternalSpeedTransitioningState mInRewBumpState = new RewindingSpeedBumpState();
    private final InternalSpeedTransitioningState mMainState = new MainSpeedingState();
    private final InternalSpeedTransitioningState mInFfBumpState = new FastForwardingSpeedBumpState();
    private final InternalSpeedTransitioningState mIgnoreFfBumpState = new IgnoreFastForwardBumpState();
    private final InternalSpeedTransitioningState mExitState = new ExitState();

    /**
     * Changed only by the inner transitionTo and reset to mEnterState on both onEnter and the
     * inner onExit.
     */
    private InternalSpeedTransitioningState mSpeedTransitioningState;

    private final SeekSpeedConfigInterpreter mSeekSpeedConfigInterpreter = new SeekSpeedConfigInterpreter();

    /**
     * Positions of the left and right speed bumps, taken from the speeding config.
     */
    private int mBeginningSpeedBumpBoundaryMillis;

    private int mEndingSpeedBumpBoundaryMillis;

    /**
     * Serves both as the loop period and as the elapsed time that each tick applies to the thumb.
     */
    private int mSpeedingTickMillis;

    private int mMaxVideoPositionToSet;

    /**
     * Advances the thumb position on each speeding tick, and commits once the exit state is reached.
     */
    private final Runnable mProgressTick = new Runnable() {
        @Override
        public void run() {
            final boolean shouldContinueSpeeding = updateCachedPosition();
            if (!shouldContinueSpeeding) {
                commitPlayerUpdate();
            }
        }

        private boolean updateCachedPosition() {
            // The current inner state may itself switch states during onTick, so the exit check
            // below reads the field again afterwards.
            final int nextPosition = mSpeedTransitioningState.onTick(mSpeedingTickMillis);
            mContext.setThumbPosition(nextPosition);
            mContext.notifyProgressChanged();

            // Returns false once Exit is current, so run() commits from inside the tick, which
            // seeks and moves the outer machine to NORMAL.
            return mSpeedTransitioningState != mExitState;
        }
    };

    public SmartSpeedingPlaybackControllerState(@Nonnull final PlaybackControllerStateMachine stateMachine,
            @Nonnull final PlaybackControllerContext context,
            @Nonnull final VideoPlayer videoPlayer) {
        mStateMachine = Preconditions.checkNotNull(stateMachine);
        mContext = Preconditions.checkNotNull(context);
        mVideoPlayer = Preconditions.checkNotNull(videoPlayer);

        mLoopRunnerFactory = new LoopRunner.Factory();

        mSpeedTransitioningState = mEnterState;
    }

    @Override
    public void onEnter(final PlaybackProgressEventListener.Mode fromMode) {

        // The thumb starts at the player's current position, so the first tick advances from what
        // is on screen.
        final int startPosition = mVideoPlayer.getCurrentPosition();
        mContext.setThumbPosition(startPosition);

        final int duration = mVideoPlayer.getDuration();
        // Keep the position strictly inside the video.
        mMaxVideoPositionToSet = duration - 1;

        final SpeedingConfig config = mSeekSpeedConfigInterpreter.createFor(duration);
        mSpeedingTickMillis = config.getRefreshRateMillis();
        mBeginningSpeedBumpBoundaryMillis = config.getLeftSpeedbumpLocationMillis();
        mEndingSpeedBumpBoundaryMillis = config.getRightSpeedbumpLocationMillis();

        // Until the first handleSpeeding, ticks move at the entry speed with no speed-bump checks,
        // because EnterState keeps the empty onNextPosition.
        mEnterState.onEnter(config.getEntrySpeed());
        mSpeedTransitioningState = mEnterState;

        // The runner starts last, after every field that the tick reads has been set.
        mLoopRunner = mLoopRunnerFactory.newLoopRunner(mSpeedingTickMillis, mProgressTick);
        mLoopRunner.start();
    }

    @Override
    public void onExit(final PlaybackProgressEventListener.Mode toMode) {
        mLoopRunner.stop();
        mLoopRunner = null;

        // Every inner state's onExit makes EnterState current again, so the next session starts
        // there whichever state was current.
        mSpeedTransitioningState.onExit();

        mContext.setThumbPosition(PlaybackControllerContext.INVALID_MILLIS_VALUE);
    }

    @Override
    public void prepareForScrubbing() {
        mStateMachine.transitionTo(PlaybackProgressEventListener.Mode.SCRUBBING);
    }

    @Override
    public void handleScrubbing(final int newPosition) {
        // Do nothing
    }

    @Override
    public void prepareForSpeeding() {
        // Do Nothing
    }

    @Override
    public void handleSpeeding(final boolean speedingForward) {
        // The inner state decides what a speed request does; for example, inside a bump region it
        // also moves to the ignore-bump state.
        mSpeedTransitioningState.handleSpeeding(speedingForward);
        DLog.log(this);
    }

    @Override
    public void commitPlayerUpdate() {
        // The position is read before the transition, because onExit resets the thumb to INVALID.
        // It is adjusted by the speed state; in Exit it is the fixed boundary position.
        final int desiredThumbPosition = mSpeedTransitioningState.getAdjustedThumbPosition();
        DLog.logf("Seeking to %s (from %s)", desiredThumbPosition, mContext.getThumbPosition());
        mVideoPlayer.seekTo(desiredThumbPosition);

        mStateMachine.transitionTo(PlaybackProgressEventListener.Mode.NORMAL);
    }

    @Override
    public void cancelPlayerUpdate() {
        mStateMachine.transitionTo(PlaybackProgressEventListener.Mode.NORMAL);
    }

    @Override
    public String toString() {
        return mSpeedTransitioningState.toString();
    }

    @VisibleForTesting
    public int getPlaybackSpeed() {
        return mSpeedTransitioningState.getPlaybackSpeed();
    }

    private interface InternalSpeedTransitioningState {

        void handleSpeeding(final boolean speedingForward);

        int onTick(final int tickTime);

        void onEnter(final InternalSpeedingState internalSpeedingState);

        void onExit();

        int getAdjustedThumbPosition();

        int getPlaybackSpeed();
    }

    /**
     * Supplies the default inner behaviour: speed stepping, tick movement with the end check, and
     * handing the speed state over on transition. Subclasses override only onNextPosition or
     * handleSpeeding.
     */
    private abstract class InternalSpeedTransitioningStateBase implements InternalSpeedTransitioningState {

        protected InternalSpeedingState mInternalSpeedingState = null;

        @Override
        public void onEnter(final InternalSpeedingState internalSpeedingState) {
            DLog.logf("Entering %s with supplied speed state=%s", this, internalSpeedingState);
            mInternalSpeedingState = internalSpeedingState;
        }

        @Override
        public void handleSpeeding(final boolean speedingForward) {
            final InternalSpeedingState internalSpeedingState = mInternalSpeedingState.getNextState(speedingForward);
            switchInternalSpeed(internalSpeedingState, speedingForward);
        }

        protected void switchInternalSpeed(final InternalSpeedingState state, final boolean forward) {
            // The old multiplier is captured before the speed state is replaced. It is passed both
            // to the new speed state's onEnter and as the last argument of the speed notification.
            final int oldSpeed = mInternalSpeedingState.getSpeedingMultiplier();

            mInternalSpeedingState = state;
            mInternalSpeedingState.onEnter(oldSpeed, forward);
            DLog.logf("Switched internal speed to %s", mInternalSpeedingState);

            mContext.notifySpeedChanged(forward, mInternalSpeedingState.getSpeedLevel(), oldSpeed);
        }

        @Override
        public int onTick(final int lastSpeedingTickDurationMillis) {
            // Example: a 250 ms tick at playback speed 8 adds 2000 ms, moving the thumb from 10000
            // to 12000. The product is simply added, so the sign of the speed sets the direction.
            final int lastSpeedAppliedMillis = lastSpeedingTickDurationMillis * getPlaybackSpeed();
            int nextPosition = mContext.getThumbPosition() + lastSpeedAppliedMillis;

            // Example: with a duration of 60000, the maximum is 59999. A thumb at 59000 plus 2000
            // gives 61000, which triggers Exit. Exit then picks 59999 or 0 from the speed state's
            // direction, not from the bound that was crossed.
            if (nextPosition <= 0 || nextPosition >= mMaxVideoPositionToSet) {
                transitionTo(mExitState);

                // The exit state supplies the final boundary position.
                nextPosition = mSpeedTransitioningState.onTick(lastSpeedingTickDurationMillis);
            } else {
                // The bump checks run before the speed state's own tick, so a speed switched in by
                // a bump is the one that receives this tick.
                onNextPosition(nextPosition);
                mInternalSpeedingState.onTick();
            }

            return nextPosition;
        }

        @Override
        public int getPlaybackSpeed() {
            return mInternalSpeedingState.getPlaybackSpeed();
        }

        @Override
        public void onExit() {
            mSpeedTransitioningState = mEnterState;
        }

        protected void onNextPosition(final int nextPosition) {
        }

        @Override
        public int getAdjustedThumbPosition() {
            Assertions.check(mInternalSpeedingState != null, "Unexpected call before onEnter!");
            // Without a speed state, the raw thumb position is used unadjusted.
            return mInternalSpeedingState == null
                    ? mContext.getThumbPosition()
                    : mInternalSpeedingState
                            .getAdjustedThumbPosition(mContext.getThumbPosition());
        }

        /**
         * Enters the supplied state with the current internal speed and makes it the current transitioning state.
         *
         * @param state
         *            A state being transitioned to.
         */
        protected void transitionTo(@Nonnull final InternalSpeedTransitioningState state) {
            // Passing this state's speed state to the target carries the current speed and
            // direction across inner transitions.
            state.onEnter(mInternalSpeedingState);
            DLog.logf("Transitioning to %s.", state);
            mSpeedTransitioningState = state;
        }

        @Override
        public String toString() {
            return mInternalSpeedingState != null ? mInternalSpeedingState.toString() : "State not entered yet.";
        }
    }

    private class ExitState extends InternalSpeedTransitioningStateBase {

        private int mAdjustedThumbPosition;

        @Override
        public void onEnter(final InternalSpeedingState internalSpeedingState) {
            super.onEnter(internalSpeedingState);
            // Forward ends at the last millisecond (duration minus 1); any other direction ends at
            // 0.
            mAdjustedThumbPosition = internalSpeedingState.isForwardDirection() ? mMaxVideoPositionToSet : 0;
        }

        /**
         * Stays at the boundary position chosen on entry.
         */
        @Override
        public int onTick(final int lastSpeedingTickDurationMillis) {
            return mAdjustedThumbPosition;
        }

        @Override
        public int getAdjustedThumbPosition() {
            return mAdjustedThumbPosition;
        }

        @Override
        public String toString() {
            return String.format("Exit State [%s]", super.toString());
        }
    }

    private class EnterState extends InternalSpeedTransitioningStateBase {

        /**
         * Switch to correct speed, and transition to main speeding state in order for the speeding loop to keep
         * running.
         */
        @Override
        public void handleSpeeding(final boolean speedingForward) {
            // This passes the current speed state itself rather than its next state, so the first
            // press keeps the entry speed and applies the requested direction.
            switchInternalSpeed(mInternalSpeedingState, speedingForward);
            transitionTo(mMainState);
        }

        @Override
        public String toString() {
            return String.format("Enter State [%s]", super.toString());
        }
    }

    private class FastForwardingSpeedBumpState extends InternalSpeedTransitioningStateBase {

        @Override
        public void handleSpeeding(final boolean speedingForward) {
            // A press inside the right bump region applies the normal next speed, then moves to
            // the ignore state so that the bump is not reapplied while the thumb stays past the
            // boundary.
            super.handleSpeeding(speedingForward);
            transitionTo(mIgnoreFfBumpState);
        }

        @Override
        protected void onNextPosition(final int nextPosition) {
            // Once the thumb is back at or before the right boundary, Main resumes and can apply
            // the bump again on the next crossing.
            if (nextPosition <= mEndingSpeedBumpBoundaryMillis) {
                transitionTo(mMainState);
            }
        }

        @Override
        public String toString() {
            return String.format("Fast Forward Deceleration State [%s]", super.toString());
        }
    }

    private class IgnoreFastForwardBumpState extends InternalSpeedTransitioningStateBase {

        @Override
        protected void onNextPosition(final int nextPosition) {
            // Ignores the bump until the thumb returns to or before the right boundary.
            if (nextPosition <= mEndingSpeedBumpBoundaryMillis) {
                transitionTo(mMainState);
            }
        }

        @Override
        public String toString() {
            return String.format("Fast Forward Deceleration Exit State [%s]", super.toString());
        }
    }

    private class MainSpeedingState extends InternalSpeedTransitioningStateBase {

        @Override
        protected void onNextPosition(final int nextPosition) {
            final boolean isForward = mInternalSpeedingState.isForwardDirection();
            // The right boundary is checked first. A null bump speed keeps the current speed, but
            // the bump state is entered either way.
            if (nextPosition >= mEndingSpeedBumpBoundaryMillis) {
                final InternalSpeedingState speedbumpState = mInternalSpeedingState.getSpeedbumpOnTheRight();
                if (speedbumpState != null) {
                    switchInternalSpeed(speedbumpState, isForward);
                }

                transitionTo(mInFfBumpState);
            } else if (nextPosition <= mBeginningSpeedBumpBoundaryMillis) {
                final InternalSpeedingState speedbumpState = mInternalSpeedingState.getSpeedbumpOnTheLeft();
                if (speedbumpState != null) {
                    switchInternalSpeed(speedbumpState, isForward);
                }

                transitionTo(mInRewBumpState);
            }
        }

        @Override
        public String toString() {
            return String.format("Main Speeding State [%s]", super.toString());
        }
    }

    private class RewindingSpeedBumpState extends InternalSpeedTransitioningStateBase {

        @Override
        public void handleSpeeding(final boolean speedingForward) {
            super.handleSpeeding(speedingForward);
            transitionTo(mIgnoreRewBumpState);
        }

        @Override
        protected void onNextPosition(final int nextPosition) {
            // Returns to Main once the thumb is back at or after the left boundary.
            if (nextPosition >= mBeginningSpeedBumpBoundaryMillis) {
                transitionTo(mMainState);
            }
        }

        @Override
        public String toString() {
            return String.format("Rewind Deceleration State [%s]", super.toString());
        }
    }

    private class IgnoreRewindBumpState extends InternalSpeedTransitioningStateBase {

        @Override
        protected void onNextPosition(final int nextPosition) {
            // Ignores the bump until the thumb returns to or after the left boundary, then resumes
            // Main.
            if (nextPosition >= mBeginningSpeedBumpBoundaryMillis) {
                transitionTo(mMainState);
            }
        }

        @Override
        public String toString() {
            return String.format("Rewind Deceleration Exit State [%s]", super.toString());
        }
    }
}
