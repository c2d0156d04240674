package com.amazon.avod.events.proxy;

import com.google.common.collect.Lists;

import java.util.Queue;

import javax.annotation.concurrent.ThreadSafe;

/**
 * A queue of Runnables that accumulates added tasks until a condition is set to true, after which
 * the queued Runnables are executed in order. Any jobs added after the condition is met will be executed immediately.
 */
@ThreadSafe
public class ConditionalRunnableQueue {
    private boolean mIsConditionMet = false;
    private boolean mIsShutDown = false;
    private final Queue<Runnable> mActions = Lists.newLinkedList();

    /**
     * Signal that the condition has been satisfied and the queue may release its jobs. Jobs will be executed in the order
     * of their addition to the queue. Future calls to add a job will execute immediately.
     */
    public void setConditionMet() {
        // Queued jobs run on the calling thread while the lock is held. An addAction from another
        // thread waits until the queue is drained, so order is kept.
        synchronized (mActions) {
            // Only the first call releases jobs. After clear(), jobs are never released.
            if (mIsConditionMet || mIsShutDown) {
                return;
            }
            mIsConditionMet = true;
            while (!mActions.isEmpty()) {
                Runnable r = mActions.poll();
                r.run();
            }
        }
    }

    /**
     * @param runnable a job to do once the condition is satisfied
     */
    public void addAction(final Runnable runnable) {
        synchronized (mActions) {
            if (mIsShutDown) {
                return;
            }
            if (mIsConditionMet) {
                // Once released, new jobs run synchronously on the caller's thread, inside the
                // lock.
                runnable.run();
            } else {
                mActions.add(runnable);
            }
        }
    }

    /**
     * Removes all queued up tasks and effectively shuts down the queue so it doesn't add any more jobs
     */
    public void clear() {
        synchronized (mActions) {
            // Shutdown is permanent; nothing resets mIsShutDown.
            mActions.clear();
            mIsShutDown = true;
            return;
        }
    }
}
