package com.amazon.bolthttp.internal;

import com.amazon.bolthttp.Response;

import java.util.concurrent.CountDownLatch;

import javax.annotation.Nonnull;

/**
 * Response handler that lets the calling thread block until a response has been delivered.
 */
public final class SyncResponseHandler<T> implements ResponseHandler<T> {
    private final CountDownLatch mLatch = new CountDownLatch(1);
    /**
     * The latch already orders this field's write before a waiter's return; volatile also makes
     * the value visible to threads that never waited.
     */
    private volatile Response<T> mResponse;

    @Override
    public void handleResponse(@Nonnull Response<T> response) {
        if (response == null) throw new NullPointerException("response == null");
        // Set before countDown, so awaitResponse never returns null. A later call overwrites the
        // value, but the latch stays at zero.
        mResponse = response;
        mLatch.countDown();
    }

    @Nonnull
    public Response<T> awaitResponse() {
        // Blocks until handleResponse has run. Interrupts do not end the wait.
        awaitUninterrupted(mLatch);
        return mResponse;
    }

    /**
     * Same as CountDownLatch#await, except that it ignores any InterruptedException,
     * preserving the thread's interrupted status.
     */
    private static void awaitUninterrupted(@Nonnull CountDownLatch latch) {
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    latch.await();
                    return;
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                // Restore the interrupted status once waiting is over.
                Thread.currentThread().interrupt();
            }
        }
    }
}
