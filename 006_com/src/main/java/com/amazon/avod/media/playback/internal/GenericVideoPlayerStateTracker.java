package com.amazon.avod.media.playback.internal;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Holds a player's {@link GenericVideoPlayerState} and tells a listener of every change.
 */
@ThreadSafe
public class GenericVideoPlayerStateTracker {
    /**
     * Is told of a change of state.
     */
    public interface StateChangeListener {
        void onStateChange(GenericVideoPlayerState oldState, GenericVideoPlayerState newState);
    }

    /**
     * Passes state changes to a listener on an executor, in order.
     */
    public static class AsynchronousStateChangeListenerDelegate implements StateChangeListener {
        private final Executor mExecutor;
        private final StateChangeListener mDelegate;

        public AsynchronousStateChangeListenerDelegate(@Nonnull final Executor executor,
                @Nonnull final StateChangeListener delegate) {
            mExecutor = Preconditions.checkNotNull(executor, "executor");
            mDelegate = Preconditions.checkNotNull(delegate, "delegate");
        }

        @Override
        public void onStateChange(final GenericVideoPlayerState oldState, final GenericVideoPlayerState newState) {
            try {
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        mDelegate.onStateChange(oldState, newState);
                    }
                });
            } catch (final RejectedExecutionException e) {
                DLog.warnf("State change %s -> %s dropped: the listener's executor is shut down", oldState, newState);
            }
        }
    }

    private GenericVideoPlayerState mState;
    private StateChangeListener mListener;

    public GenericVideoPlayerStateTracker(@Nonnull final GenericVideoPlayerState initialState) {
        mState = Preconditions.checkNotNull(initialState, "initialState");
    }

    public synchronized void setListener(@Nullable final StateChangeListener listener) {
        mListener = listener;
    }

    @Nonnull
    public synchronized GenericVideoPlayerState getState() {
        return mState;
    }

    /**
     * Moves to a state; the listener hears of it unless the state is unchanged.
     */
    public void setState(@Nonnull final GenericVideoPlayerState newState) {
        Preconditions.checkNotNull(newState, "newState");
        final GenericVideoPlayerState oldState;
        final StateChangeListener listener;
        synchronized (this) {
            oldState = mState;
            if (oldState == newState) {
                return;
            }
            mState = newState;
            listener = mListener;
        }
        DLog.devf("Player state %s -> %s", oldState, newState);
        if (listener != null) {
            listener.onStateChange(oldState, newState);
        }
    }
}
