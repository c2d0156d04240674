package com.amazon.whisperlink.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging of the WhisperLink platform. Messages go to the installed {@link LogHandler}; while none is
 * installed they go to java.util.logging under the logger "whisperlink".
 */
public class Log {

    /**
     * Receives the platform's log lines, metrics and performance marks.
     */
    public interface LogHandler {

        /**
         * Kinds of metric updates.
         */
        enum Metrics {
            COUNTER,
            START_TIMER,
            STOP_TIMER,
            REMOVE_TIMER
        }

        /**
         * Marks the start or the end of a measured span.
         */
        enum PerfIndicator {
            START,
            END
        }

        void error(String tag, String msg, Throwable t);

        void warning(String tag, String msg, Throwable t);

        void info(String tag, String msg, Throwable t);

        void debug(String tag, String msg, Throwable t);

        void perf(String tag, String method, String msg, PerfIndicator indicator);

        void metric(String tag, String metricName, Metrics metricKey, double metricValue);
    }

    private static final Logger FALLBACK = Logger.getLogger("whisperlink");

    private static volatile LogHandler handler = null;

    private Log() {
    }

    /**
     * Installs a handler; null goes back to java.util.logging.
     *
     * @return the handler installed before, or null when there was none
     */
    public static synchronized LogHandler setLogHandler(LogHandler logHandler) {
        LogHandler previous = handler;
        handler = logHandler;
        return previous;
    }

    public static void error(String tag, String msg) {
        error(tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        LogHandler h = handler;
        if (h != null) {
            h.error(tag, msg, t);
        } else {
            FALLBACK.log(Level.SEVERE, tag + ": " + msg, t);
        }
    }

    public static void warning(String tag, String msg) {
        warning(tag, msg, null);
    }

    public static void warning(String tag, String msg, Throwable t) {
        LogHandler h = handler;
        if (h != null) {
            h.warning(tag, msg, t);
        } else {
            FALLBACK.log(Level.WARNING, tag + ": " + msg, t);
        }
    }

    public static void info(String tag, String msg) {
        info(tag, msg, null);
    }

    public static void info(String tag, String msg, Throwable t) {
        LogHandler h = handler;
        if (h != null) {
            h.info(tag, msg, t);
        } else {
            FALLBACK.log(Level.INFO, tag + ": " + msg, t);
        }
    }

    public static void debug(String tag, String msg) {
        debug(tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable t) {
        LogHandler h = handler;
        if (h != null) {
            h.debug(tag, msg, t);
        } else {
            FALLBACK.log(Level.FINE, tag + ": " + msg, t);
        }
    }

    public static void perf(String tag, String method, String msg, LogHandler.PerfIndicator indicator) {
        LogHandler h = handler;
        if (h != null) {
            h.perf(tag, method, msg, indicator);
        } else {
            FALLBACK.log(Level.FINE, tag + ": " + method + ":" + indicator + ":" + msg);
        }
    }

    /**
     * Records a metric. A null tag stands for the platform itself.
     */
    public static void metric(String tag, String metricName, LogHandler.Metrics metricKey, double metricValue) {
        LogHandler h = handler;
        if (h != null) {
            h.metric(tag, metricName, metricKey, metricValue);
        } else {
            FALLBACK.log(Level.FINEST, "metric " + metricName + " " + metricKey + " " + metricValue);
        }
    }
}
