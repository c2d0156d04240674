package com.amazon.avod.fileio;

import com.amazon.avod.util.DLog;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * A callable abstraction which runs a given operation, and retries it up to max
 * iterations, waiting longer before each further attempt.
 */
public abstract class RetriableOperation<T> implements Callable<T> {
    /**
     * Three attempts in all (retry 0, 1, 2). Each failure waits retry × 500 ms before the next
     * step: 0, 500, then 1000 ms.
     */
    private static final int MAX_RETRIES = 2;
    private static final long SLEEPTIME_MILLIS = 500;

    /**
     * Runs retry, and if an exception is found, retries the action up to
     * MAX_RETRIES times.
     */
    @Override
    public T call() throws DiskIOException {
        T result = null;
        Exception lastException = null;
        for (int retry = 0; retry <= MAX_RETRIES; ++retry) {
            // Only IOException and SecurityException are retried. Any other runtime exception
            // leaves call() at once, with no further attempts.
            try {
                result = retry();

                // Clears earlier failures, so that a later success returns normally.
                lastException = null;
                break;
            } catch (IOException io) {
                lastException = io;
                DLog.warn("Caught IO exception on disk operation; retrying");
                sleep(retry);
            } catch (SecurityException sec) {
                lastException = sec;
                DLog.warn("Caught security exception on disk operation; retrying");
                sleep(retry);
            }
        }

        if (lastException != null) {
            final DiskIOException diskException;

            // A DiskIOException is rethrown as is. Other failures are wrapped using the caught
            // exception's message and cause.
            if (lastException instanceof DiskIOException) {
                diskException = (DiskIOException) lastException;
            } else {
                diskException =
                        new DiskIOException(lastException.getMessage(), lastException.getCause());
            }
            
            throw diskException;
        }

        return result;
    }

    private void sleep(final int retry) {
        try {
            Thread.sleep(SLEEPTIME_MILLIS * retry);
        } catch (InterruptedException e) {
            // Restores the interrupt flag. Later sleeps then return at once, so the remaining
            // attempts run without waiting.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The operation to retry.
     * 
     * @throws IOException
     */
    public abstract T retry() throws IOException;
}
