package com.amazon.bolthttp;

import com.amazon.bolthttp.internal.Logger;

import javax.annotation.Nonnull;

/**
 * Renders Bolt's log lines. The {@link com.amazon.bolthttp.internal.Logger} filters by level
 * before calling it.
 */
public interface LogEmitter {

    /**
     * Writes one log line.
     *
     * @param type the log type, which carries the Android priority.
     * @param tag  the log tag.
     * @param msg  the formatted message.
     */
    void log(@Nonnull Logger.Type type, @Nonnull String tag, @Nonnull String msg);

    /**
     * @param t the throwable.
     * @return the stack trace of the throwable as a string.
     */
    String getStackTraceString(@Nonnull Throwable t);
}
