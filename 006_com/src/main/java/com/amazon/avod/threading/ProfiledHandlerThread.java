package com.amazon.avod.threading;

import android.os.HandlerThread;

import com.amazon.avod.perf.Profiler;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A {@link HandlerThread} whose looper messages are traced by a {@link LooperTracer} at the given
 * trace level.
 */
public class ProfiledHandlerThread extends HandlerThread {
    private final Profiler.TraceLevel mTraceLevel;

    /**
     * @param traceLevel the level the looper's messages are traced at
     * @param name the thread's name
     */
    public ProfiledHandlerThread(@Nonnull final Profiler.TraceLevel traceLevel, @Nonnull final String name) {
        super(name);
        mTraceLevel = Preconditions.checkNotNull(traceLevel, "traceLevel");
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        LooperTracer.enableTracing(mTraceLevel, getLooper());
    }
}
