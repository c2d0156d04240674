package com.amazon.bolthttp.internal.util;

import java.util.concurrent.TimeUnit;

/**
 * Monotonic time for measuring durations, and sleeping.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * @return milliseconds from a fixed but arbitrary origin that the wall clock does not move.
     */
    public static long getTimeMillis() {
        return TimeUnit.NANOSECONDS.toMillis(System.nanoTime());
    }

    /**
     * Sleeps for the given time; returns at once for zero or less.
     *
     * @throws InterruptedException if the thread is interrupted while sleeping
     */
    public static void sleep(final long millis) throws InterruptedException {
        if (millis > 0) {
            Thread.sleep(millis);
        }
    }
}
