package com.amazon.avod.util;

import com.google.common.base.Preconditions;

/**
 * Utilities for working with progress (durations and timeStamps).
 */
public class ProgressUtils {

    private ProgressUtils() {}

    /**
     * Calculate the timestamp based off progress and a total duration.
     *
     * @return time in millis
     */
    public static int getProgressDuration(final int progress, final int maxValue, final int mediaContentDuration) {
        // maxValue 0 passes this check only with progress 0, and then the division throws
        // ArithmeticException.
        Preconditions.checkArgument(progress >= 0 && progress <= maxValue,
                "Progress must be between 0 and max, but was %s out of %s", progress, maxValue);
        // cast to long to avoid int overflow
        final long progressInMillis = ((long) progress) * mediaContentDuration / maxValue;
        // The product is taken in long, so 100 * 30,000,000 cannot overflow. The quotient lies
        // between 0 and mediaContentDuration, so the int cast loses nothing. Example: progress 50
        // of 100 over 7,200,000 ms gives 3,600,000.
        return (int) progressInMillis;
    }

}
