package com.amazon.avod.secondscreen.util.uiproxy;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * A way to communicate to a {@link Runnable} that it should not run the delegate runnable.
 */
public class DiscardAwareRunnable implements Runnable {

    private final DiscardTrigger mDiscardTrigger;
    private final Runnable mRunnable;

    /**
     * Wraps the provided runnable with a discard aware runnable.
     *
     * HINT: Use the {@link DiscardTrigger#isDiscarded()} method to determine in your runnable if you should
     *       proceed.
     *
     * @param discardTrigger Must be told to discard (which will disable triggering the runnable).
     * @param runnable To delegate calls to.
     */
    public DiscardAwareRunnable(@Nonnull final DiscardTrigger discardTrigger,
                                @Nonnull final Runnable runnable) {
        mDiscardTrigger = Preconditions.checkNotNull(discardTrigger,
                "A discard trigger is required to make the runnable discard aware.");
        mRunnable = Preconditions.checkNotNull(runnable, "Runnable to delegate to is required.");
    }

    @Override
    public void run() {
        // The flag is read when the runnable runs, not when it is posted, so a discard that
        // happens while it waits in a queue still stops the delegate.
        if (mDiscardTrigger.isDiscarded()) {
            DLog.dev("This runnable has been discarded.");
            return;
        }
        mRunnable.run();
    }

    // This being static is important.  Otherwise, it will leak
    @ThreadSafe
    public static class DiscardTrigger {
        private final AtomicBoolean mIsDiscarded;

        public DiscardTrigger() {
            // Starts undiscarded. Nothing ever sets it back to false, so a discard is permanent.
            mIsDiscarded = new AtomicBoolean(false);
        }

        /**
         * Tell this trigger to discard all {@link DiscardAwareRunnable}s referencing this
         * trigger.  Should only call this method <b>once</b>.
         */
        public void discard() {
            // getAndSet flips the flag and reads the old value in one atomic step. A second call
            // throws IllegalStateException, and the flag stays true.
            Preconditions.checkState(!mIsDiscarded.getAndSet(true),
                    "Discard trigger should only be told once to discard.");
        }

        /**
         * @return {@code true} if this trigger was told to {@link #discard}.
         */
        public boolean isDiscarded() {
            return mIsDiscarded.get();
        }
    }
}
