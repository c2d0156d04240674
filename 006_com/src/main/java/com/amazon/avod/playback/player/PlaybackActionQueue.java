package com.amazon.avod.playback.player;

import com.amazon.avod.playback.player.actions.Action;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.util.ArrayDeque;
import java.util.Queue;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

/**
 * The actions waiting for the playback state machine, in the order they were requested. Any thread
 * may enqueue; the machine's worker thread takes them.
 */
@ThreadSafe
public class PlaybackActionQueue {
    private final Object mLock = new Object();
    @GuardedBy("mLock")
    private final Queue<Action> mActions = new ArrayDeque<>();

    /**
     * Adds an action at the end of the queue and wakes a thread waiting for one.
     */
    public void enqueueAction(@Nonnull final Action action) {
        Preconditions.checkNotNull(action, "action");
        synchronized (mLock) {
            mActions.add(action);
            mLock.notifyAll();
        }
    }

    /**
     * @return the oldest action, removed from the queue, or null if there is none
     */
    @Nullable
    public Action getNextAction() {
        synchronized (mLock) {
            return mActions.poll();
        }
    }

    /**
     * Blocks until the queue holds an action (which it leaves there). An interrupt ends the wait
     * early.
     */
    public void waitForNextAction() {
        synchronized (mLock) {
            while (mActions.isEmpty()) {
                try {
                    mLock.wait();
                } catch (final InterruptedException e) {
                    DLog.exception(e, "Interrupted while waiting for a playback action");
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
