package com.amazon.avod.util;

import android.util.Log;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The app's log facade. The plain forms join their parts into one message; the {@code ...f}
 * forms take a {@link String#format} pattern and its arguments.
 */
public final class DLog {
    private static final String TAG = "AIV";
    private static final String REDACTED = "<redacted>";

    private static volatile boolean sIsDevEnabled = false;
    private static volatile boolean sIsTracingEnabled = false;
    private static volatile boolean sIsTimestampEnabled = false;
    private static volatile boolean sIsStripSensitiveData = true;

    private DLog() {
    }

    public static void log(@Nonnull final Object... parts) {
        write(Log.INFO, null, join(parts));
    }

    public static void logf(@Nonnull final String format, @Nonnull final Object... args) {
        write(Log.INFO, null, format(format, args));
    }

    public static void dev(@Nonnull final Object... parts) {
        if (sIsDevEnabled) {
            write(Log.DEBUG, null, join(parts));
        }
    }

    public static void devf(@Nonnull final String format, @Nonnull final Object... args) {
        if (sIsDevEnabled) {
            write(Log.DEBUG, null, format(format, args));
        }
    }

    public static void warn(@Nonnull final Object... parts) {
        write(Log.WARN, null, join(parts));
    }

    public static void warnf(@Nonnull final String format, @Nonnull final Object... args) {
        write(Log.WARN, null, format(format, args));
    }

    public static void error(@Nonnull final Object... parts) {
        write(Log.ERROR, null, join(parts));
    }

    public static void errorf(@Nonnull final String format, @Nonnull final Object... args) {
        write(Log.ERROR, null, format(format, args));
    }

    public static void exception(@Nullable final Throwable throwable, @Nonnull final Object... parts) {
        write(Log.ERROR, throwable, join(parts));
    }

    public static void exceptionf(@Nullable final Throwable throwable, @Nonnull final String format,
            @Nonnull final Object... args) {
        write(Log.ERROR, throwable, format(format, args));
    }

    public static void logException(@Nullable final Throwable throwable, @Nonnull final Object... parts) {
        write(Log.WARN, throwable, join(parts));
    }

    public static void enter(@Nonnull final Object... parts) {
        if (sIsTracingEnabled) {
            write(Log.VERBOSE, null, "enter " + stackFrame(2) + " " + join(parts));
        }
    }

    public static void enterf(@Nonnull final String format, @Nonnull final Object... args) {
        if (sIsTracingEnabled) {
            write(Log.VERBOSE, null, "enter " + stackFrame(2) + " " + format(format, args));
        }
    }

    public static void leave() {
        if (sIsTracingEnabled) {
            write(Log.VERBOSE, null, "leave " + stackFrame(2));
        }
    }

    public static void leavef(@Nonnull final String format, @Nonnull final Object... args) {
        if (sIsTracingEnabled) {
            write(Log.VERBOSE, null, "leave " + stackFrame(2) + " " + format(format, args));
        }
    }

    /** Logs the methods that led to the caller of this method. */
    public static void showCallers() {
        write(Log.DEBUG, null, "Called from " + makeStack(2, 5));
    }

    /**
     * @param skip the number of frames above the caller of this method to leave out
     * @param depth the number of frames to show
     * @return the frames, one a line
     */
    @Nonnull
    public static String makeStack(final int skip, final int depth) {
        final StackTraceElement[] frames = new Throwable().getStackTrace();
        final StringBuilder stack = new StringBuilder();
        for (int i = skip; i < frames.length && i < skip + depth; i++) {
            stack.append(i == skip ? "" : "\n    ").append(frames[i]);
        }
        return stack.toString();
    }

    /**
     * @param depth 1 is the caller of this method, 2 its caller and so on
     * @return that frame, or "?" where the stack is not so deep
     */
    @Nonnull
    public static String stackFrame(final int depth) {
        final StackTraceElement[] frames = new Throwable().getStackTrace();
        return depth < frames.length ? frames[depth].toString() : "?";
    }

    /** @return the value, or a placeholder in its place while sensitive data is stripped */
    @Nonnull
    public static String sanitize(@Nullable final Object value) {
        return sIsStripSensitiveData ? REDACTED : String.valueOf(value);
    }

    /** @return the value with all but its last {@code visibleChars} characters hidden while sensitive data is stripped */
    @Nonnull
    public static String sanitize(@Nullable final Object value, final int visibleChars) {
        final String text = String.valueOf(value);
        if (!sIsStripSensitiveData) {
            return text;
        }
        final int visible = Math.max(0, Math.min(visibleChars, text.length()));
        return REDACTED + text.substring(text.length() - visible);
    }

    /** @return the message with any query string (where customer data travels) cut off while sensitive data is stripped */
    @Nullable
    public static String sanitize_avod_message(@Nullable final String message) {
        if (message == null || !sIsStripSensitiveData) {
            return message;
        }
        final int query = message.indexOf('?');
        return query < 0 ? message : message.substring(0, query) + "?" + REDACTED;
    }

    public static boolean isDevEnabled() {
        return sIsDevEnabled;
    }

    public static void setDevEnable(final boolean enable) {
        sIsDevEnabled = enable;
    }

    public static void setTracingEnable(final boolean enable) {
        sIsTracingEnabled = enable;
    }

    public static void setTimestampEnable(final boolean enable) {
        sIsTimestampEnabled = enable;
    }

    public static void setStripSensitiveData(final boolean strip) {
        sIsStripSensitiveData = strip;
    }

    @Nonnull
    private static String join(@Nonnull final Object[] parts) {
        final StringBuilder message = new StringBuilder();
        for (final Object part : parts) {
            message.append(part);
        }
        return message.toString();
    }

    @Nonnull
    private static String format(@Nonnull final String format, @Nonnull final Object[] args) {
        try {
            return String.format(format, args);
        } catch (final RuntimeException e) {
            return format + " " + java.util.Arrays.toString(args);
        }
    }

    private static void write(final int priority, @Nullable final Throwable throwable, @Nonnull final String message) {
        final String text = sIsTimestampEnabled ? System.currentTimeMillis() + " " + message : message;
        Log.println(priority, TAG, throwable == null ? text : text + "\n" + Log.getStackTraceString(throwable));
    }
}
