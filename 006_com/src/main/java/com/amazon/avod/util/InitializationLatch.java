package com.amazon.avod.util;

import com.google.common.base.Preconditions;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * Tracks the one-time initialization of an object: {@link #start()} when it begins,
 * {@link #complete()} when it is done. Other threads can check or wait for it.
 */
public class InitializationLatch {
    private final String mOwnerName;
    private final AtomicBoolean mStarted = new AtomicBoolean(false);
    private final CountDownLatch mCompleted = new CountDownLatch(1);

    /**
     * @param owner the object being initialized (named in error messages)
     */
    public InitializationLatch(@Nonnull final Object owner) {
        mOwnerName = Preconditions.checkNotNull(owner, "owner").getClass().getSimpleName();
    }

    /**
     * Marks the start of initialization.
     *
     * @throws IllegalStateException if initialization was started before
     */
    public void start() {
        Preconditions.checkState(mStarted.compareAndSet(false, true), "%s is already initializing or initialized",
                mOwnerName);
    }

    /**
     * Marks the end of initialization and releases the waiting threads.
     *
     * @throws IllegalStateException if initialization was not started or is already complete
     */
    public void complete() {
        Preconditions.checkState(mStarted.get(), "%s completed initialization without starting it", mOwnerName);
        Preconditions.checkState(mCompleted.getCount() > 0, "%s is already initialized", mOwnerName);
        mCompleted.countDown();
    }

    /**
     * @return true once initialization is complete
     */
    public boolean isInitialized() {
        return mCompleted.getCount() == 0;
    }

    /**
     * @throws IllegalStateException if initialization is not complete
     */
    public void checkInitialized() {
        Preconditions.checkState(isInitialized(), "%s is not initialized", mOwnerName);
    }

    /**
     * Blocks until initialization is complete.
     *
     * @throws InterruptedException if the wait is interrupted
     */
    public void waitOnInitialization() throws InterruptedException {
        mCompleted.await();
    }

    /**
     * Blocks until initialization is complete or the timeout passes.
     *
     * @return true if initialization completed in time
     * @throws InterruptedException if the wait is interrupted
     */
    public boolean waitOnInitialization(final long timeout, @Nonnull final TimeUnit unit) throws InterruptedException {
        return mCompleted.await(timeout, unit);
    }

    @Override
    public String toString() {
        return String.format("InitializationLatch[%s, started=%s, initialized=%s]", mOwnerName, mStarted.get(),
                isInitialized());
    }
}
