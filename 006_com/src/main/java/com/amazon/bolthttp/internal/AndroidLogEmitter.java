/*
 * Sends log lines to android.util.Log at the Android priority of each Logger type, and uses Log to
 * render stack traces.
 */
package com.amazon.bolthttp.internal;

import android.util.Log;

import com.amazon.bolthttp.LogEmitter;

import javax.annotation.Nonnull;

public class AndroidLogEmitter implements LogEmitter {

  @Override
  public void log(@Nonnull Logger.Type type, @Nonnull String tag, @Nonnull String msg) {
    Log.println(type.getAndroidPriority(), tag, msg);
  }

  @Override
  public String getStackTraceString(@Nonnull Throwable t) {
    return Log.getStackTraceString(t);
  }

}
