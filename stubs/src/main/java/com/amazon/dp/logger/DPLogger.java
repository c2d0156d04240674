// Stand-in for the DP logging helper (com.amazon.dp.logger) that TComm's CommunicationFactory uses; another
// product's library, which cannot be had. Only the members the app calls; writes to the Android log.
package com.amazon.dp.logger;

import android.util.Log;

/**
 * A named logger whose lines are a method, a message and key/value pairs.
 */
public class DPLogger {
    private final String mName;

    public DPLogger(final String name) {
        mName = name;
    }

    /**
     * @param method the method that logs
     * @param message what happened
     * @param keysAndValues alternating keys and values; a last odd value that is a {@link Throwable} is logged
     *            with its stack trace
     */
    public void warn(final String method, final String message, final Object... keysAndValues) {
        final StringBuilder line = new StringBuilder(method).append(": ").append(message);
        Throwable throwable = null;
        int count = keysAndValues.length;
        if (count % 2 == 1 && keysAndValues[count - 1] instanceof Throwable) {
            throwable = (Throwable) keysAndValues[count - 1];
            count--;
        }
        for (int i = 0; i < count; i += 2) {
            line.append(i == 0 ? " " : ", ").append(keysAndValues[i]).append('=')
                    .append(i + 1 < count ? keysAndValues[i + 1] : "");
        }
        Log.w(mName, line.toString(), throwable);
    }
}
