package com.amazon.avod.util.tasks;

/**
 * Basic runnable that allows throwing any exception
 */
public interface ThrowingRunnable {
    /**
     * In BackoffTaskScheduler, checked exceptions trigger a retry while runtime exceptions do not.
     */
    void run() throws Exception;
}
