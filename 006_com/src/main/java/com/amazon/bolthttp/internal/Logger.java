/*
 * Reads the level, tag and emitter once from the config and forwards messages to the emitter only
 * when the message type is enabled for that level. The fixed-arity log overloads call
 * String.format only after the level check, so disabled messages cost no formatting.
 */
package com.amazon.bolthttp.internal;

import android.util.Log;

import com.amazon.bolthttp.BoltConfig;
import com.amazon.bolthttp.LogEmitter;

import javax.annotation.Nonnull;

/**
 * Dispatches logging to configured {@link com.amazon.bolthttp.LogEmitter} if enabled by the log level in the config.
 */
public final class Logger {

  private final int mLevel;

  private final String mTag;

  private final LogEmitter mLogEmitter;

  public Logger(@Nonnull BoltConfig config) {
    if (config == null) { throw new NullPointerException("config == null"); }
    mLevel = config.getLoggingLevel().level;
    mTag = config.getLogTag();
    mLogEmitter = config.getLogEmitter();
  }

  /**
   * A type is enabled when its level is at or below the configured level; ERROR and WARN share the
   * MINIMAL level, so both are emitted whenever the configured level is at least MINIMAL.
   */
  public boolean isLoggable(@Nonnull Type type) {
    return type.level <= mLevel;
  }

  public void log(@Nonnull Type type, @Nonnull String msg) {
    if (isLoggable(type)) mLogEmitter.log(type, mTag, msg);
  }

  public void log(@Nonnull Type type, @Nonnull String msg, Object arg1) {
    // msg is a String.format pattern; a pattern that does not match its arguments throws
    // IllegalFormatException, but only when the type is loggable.
    if (isLoggable(type)) mLogEmitter.log(type, mTag, String.format(msg, arg1));
  }

  public void log(@Nonnull Type type, @Nonnull String msg, Object arg1, Object arg2) {
    if (isLoggable(type)) mLogEmitter.log(type, mTag, String.format(msg, arg1, arg2));
  }

  public void log(@Nonnull Type type, @Nonnull String msg, Object arg1, Object arg2, Object arg3) {
    if (isLoggable(type)) mLogEmitter.log(type, mTag, String.format(msg, arg1, arg2, arg3));
  }

  public void log(@Nonnull Type type, @Nonnull String msg, Object arg1, Object arg2, Object arg3,
                  Object arg4) {
    if (isLoggable(type)) mLogEmitter.log(type, mTag, String.format(msg, arg1, arg2, arg3, arg4));
  }

  public void log(@Nonnull Type type, @Nonnull String msg, Object arg1, Object arg2, Object arg3,
                  Object arg4, Object arg5) {
    if (isLoggable(type)) mLogEmitter.log(type, mTag, String.format(msg, arg1, arg2, arg3, arg4, arg5));
  }

  public String getStackTraceString(Throwable t) {
    return mLogEmitter.getStackTraceString(t);
  }

  /**
   * Log type, including defined method to get Android priority.
   */
  public static enum Type {

    /**
     * Each type pairs the config level at which it turns on with the android.util.Log priority the
     * emitter receives.
     */
    ERROR(BoltConfig.LoggingLevel.MINIMAL.level, Log.ERROR),
    WARN(BoltConfig.LoggingLevel.MINIMAL.level, Log.WARN),
    INFO(BoltConfig.LoggingLevel.STANDARD.level, Log.INFO),
    DEBUG(BoltConfig.LoggingLevel.STANDARD.level, Log.DEBUG),
    VERBOSE(BoltConfig.LoggingLevel.VERBOSE.level, Log.VERBOSE);

    private final int level;
    private final int androidPriority;

    Type(int level, int androidPriority) {
      this.level = level;
      this.androidPriority = androidPriority;
    }

    public int getAndroidPriority() {
      return androidPriority;
    }
  }
}
