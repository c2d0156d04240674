package com.amazon.avod.media.playback.pipeline;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

/**
 * The life cycle of a media component: configured once from unconfigured to idle, started and
 * stopped between idle and running, and released from idle back to unconfigured.
 */
@ThreadSafe
public abstract class AbstractMediaComponent {
    /**
     * The states of a component.
     */
    public enum State {
        UNCONFIGURED,
        IDLE,
        RUNNING
    }

    @GuardedBy("this")
    private State mState = State.UNCONFIGURED;

    /**
     * @throws IllegalStateException unless unconfigured
     */
    protected synchronized void configure() {
        transition(State.UNCONFIGURED, State.IDLE, "configure");
    }

    /**
     * @throws IllegalStateException unless idle
     */
    public synchronized void start() {
        transition(State.IDLE, State.RUNNING, "start");
    }

    /**
     * @throws IllegalStateException unless running
     */
    public synchronized void stop() {
        transition(State.RUNNING, State.IDLE, "stop");
    }

    /**
     * @throws IllegalStateException unless idle
     */
    public synchronized void release() {
        transition(State.IDLE, State.UNCONFIGURED, "release");
    }

    @Nonnull
    public synchronized State getState() {
        return mState;
    }

    public synchronized boolean isUnconfigured() {
        return mState == State.UNCONFIGURED;
    }

    public synchronized boolean isIdle() {
        return mState == State.IDLE;
    }

    public synchronized boolean isRunning() {
        return mState == State.RUNNING;
    }

    private void transition(final State from, final State to, final String operation) {
        Preconditions.checkState(mState == from, "Cannot %s() while in %s state!", operation, mState);
        mState = to;
    }
}
