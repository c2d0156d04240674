package com.amazon.avod.threading;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Runs the wrapped Runnable inside a trace at the given level. Each call to run() opens and closes
 * its own trace, so one instance can be run repeatedly.
 */
public final class ProfiledRunnable implements Runnable {
    private final Runnable mRunnable;
    private final Profiler.TraceLevel mTraceLevel;
    private final String mTraceFormat;
    private final Object[] mTraceObjs;

    /**
     * Instantiates a new {@link ProfiledRunnable} to be ran on the current thread within a
     * new trace with the given trace level and format.
     * 
     * @param runnable The non-null runnable this {@link ProfiledRunnable} will run.
     * @param traceLevel The trace level which to begin a trace for use in profiling this
     *            {@link Runnable}.
     * @param traceFormat The format to begin the trace.
     * @param optTraceObjs Optional objects to be used in expanding {@code traceFormat}.
     */
    public ProfiledRunnable(final @Nonnull Runnable runnable,
                            final @Nonnull Profiler.TraceLevel traceLevel,
                            final @Nullable String traceFormat,
                            final @Nullable Object ... optTraceObjs) {
        this.mRunnable = Preconditions.checkNotNull(runnable, "runnable");
        this.mTraceLevel = Preconditions.checkNotNull(traceLevel, "traceLevel");
        this.mTraceFormat = traceFormat;
        this.mTraceObjs = optTraceObjs;
    }

    @Override
    public void run() {
        TraceKey traceKey;
        // A null or empty argument array picks the overload without arguments.
        if (mTraceObjs == null || mTraceObjs.length == 0) {
            traceKey = Profiler.beginTrace(mTraceLevel, mTraceFormat);
        } else {
            traceKey = Profiler.beginTrace(mTraceLevel, mTraceFormat, mTraceObjs);
        }
        // Try finally to ensure the trace is ended even when the runnable throws.
        try {
            mRunnable.run();
        } finally {
            Profiler.endTrace(traceKey);
        }
    }
}
