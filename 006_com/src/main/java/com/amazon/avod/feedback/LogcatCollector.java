/*
 * Gathers device logs for a crash report. Each collect call runs logcat twice, first for the main
 * log and then for the events buffer, and returns both dumps under fixed keys. The passed
 * throwable is not used. A failed command yields an empty string instead of an exception, so the
 * map always holds both keys.
 */
package com.amazon.avod.feedback;

import com.amazon.avod.util.DLog;
import com.amazon.device.crashmanager.CrashDetailsCollectable;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

/** Crash details collector that dumps logcat output */
public class LogcatCollector implements CrashDetailsCollectable {
    private static final String LOGCAT_EVENT_BUFFER_NAMESPACE = "atv_logcat_event_buffer";
    private static final String LOGCAT_LOG_NAMESPACE = "atv_logcat";

    /**
     * The -d flag dumps the current buffer and exits, so reading the output reaches an end; adding
     * -b events selects the events buffer.
     */
    private static final String[] LOGCAT_LOG_COMMAND =
            new String[]{"logcat", "-d", "-v", "threadtime"};
    private static final String[] LOGCAT_EVENT_BUFFER_COMMAND =
            new String[]{"logcat", "-d", "-v", "threadtime", "-b", "events"};

    @Override
    public Map<String, String> collect(final Throwable tlcCrashException) {
        return ImmutableMap.of(
                LOGCAT_LOG_NAMESPACE, runLogcatCommand(LOGCAT_LOG_COMMAND),
                LOGCAT_EVENT_BUFFER_NAMESPACE, runLogcatCommand(LOGCAT_EVENT_BUFFER_COMMAND)
        );
    }

    private String runLogcatCommand(final String[] command) {
        String logcatOutput;
        try {
            final Process process = Runtime.getRuntime().exec(command);
            logcatOutput = CharStreams.toString(new InputStreamReader(process.getInputStream()));
        } catch (final IOException IOE) {
            DLog.exception(IOE, "Exception while pulling logcat output");
            // An empty string keeps the value non-null, which ImmutableMap.of requires.
            logcatOutput = "";
        }
        return logcatOutput;
    }
}
