package com.amazon.avod.media.framework.profiling;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A {@link MediaProfiler} that writes the duration of each stage to the log.
 */
@Singleton
@ThreadSafe
public class LoggingMediaProfiler implements MediaProfiler {
    private final Map<String, Stopwatch> mRunningStages = Maps.newHashMap();

    @Inject
    public LoggingMediaProfiler() {
    }

    @Override
    public void start(@Nonnull final String name) {
        Preconditions.checkNotNull(name, "name");
        synchronized (mRunningStages) {
            // Starting a stage that is already running restarts its timer.
            mRunningStages.put(name, Stopwatch.createStarted());
        }
    }

    @Override
    public void stop(@Nonnull final String name) {
        Preconditions.checkNotNull(name, "name");
        final Stopwatch stopwatch;
        synchronized (mRunningStages) {
            stopwatch = mRunningStages.remove(name);
        }
        if (stopwatch == null) {
            DLog.warnf("MediaProfiler: stop(%s) without a matching start", name);
            return;
        }
        DLog.logf("MediaProfiler: %s took %d ms", name, stopwatch.stop().elapsed(TimeUnit.MILLISECONDS));
    }
}
