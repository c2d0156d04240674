// Stand-in for TComm (amazon.communication), the cloud device-messaging service of another product, which
// cannot be had. Only the members the app calls; messages travel in this process through
// com.amazon.communication.LoopbackGateway.
package com.amazon.communication.utils;

/**
 * Formats stack traces for logs.
 */
public final class StackTraceUtils {
    private StackTraceUtils() {
    }

    /**
     * @return the caller's stack on one line, innermost frame first, frames separated by " < "
     */
    public static String buildSingleLineFormattedStackTrace() {
        final StackTraceElement[] frames = new Throwable().getStackTrace();
        final StringBuilder line = new StringBuilder();
        for (int i = 1; i < frames.length; i++) {
            if (line.length() > 0) {
                line.append(" < ");
            }
            line.append(frames[i]);
        }
        return line.toString();
    }
}
