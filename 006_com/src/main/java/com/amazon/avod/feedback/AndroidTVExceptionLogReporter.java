package com.amazon.avod.feedback;

import com.amazon.device.crashmanager.CrashDetectionHelper;
import com.google.common.annotations.VisibleForTesting;

/** Tlc's {@link CrashDetectionHelper} is a low level interface that manages reporting exceptions to
 * insights. It requires a {@link Throwable} type so a runtime exception is captured - its message
 * is the log message.
 */
public class AndroidTVExceptionLogReporter {
    private final String mLogMessage;
    private final CrashDetectionHelper mCrashHelper;

    public AndroidTVExceptionLogReporter(final String logMessage) {
        // Uses the process-wide crash helper; the package-private constructor lets tests pass
        // their own.
        this(logMessage, CrashDetectionHelper.getInstance());
    }

    @VisibleForTesting
    AndroidTVExceptionLogReporter(final String logMessage, final CrashDetectionHelper crashHelper) {
        mLogMessage = logMessage;
        mCrashHelper = crashHelper;
    }

    /**
     * Reports a {@link RuntimeException} carrying the log message through the crash helper.
     */
    public void captureLogs() {
        // Each call builds a new exception, so every report carries a stack trace ending here and
        // the message is its only caller-supplied detail.
        mCrashHelper.reportCrash(new RuntimeException(mLogMessage));
    }
}
