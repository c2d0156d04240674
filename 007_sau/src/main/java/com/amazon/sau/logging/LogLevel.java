package com.amazon.sau.logging;

/**
 * Log levels from least to most severe. {@link Logger#enableFrom(LogLevel)} relies on this order.
 */
public enum LogLevel {
    Verbose,
    Debug,
    Info,
    Warning,
    Error,
    Wtf;

    /** @return The level a logger starts from when none is given. */
    public static LogLevel getDefault() {
        return Info;
    }
}
