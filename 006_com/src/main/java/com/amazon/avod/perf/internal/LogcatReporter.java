package com.amazon.avod.perf.internal;

import com.amazon.avod.perf.CounterMetric;
import com.amazon.avod.perf.Extra;
import com.amazon.avod.perf.Marker;
import com.amazon.avod.perf.TimerMetric;
import com.amazon.avod.util.DLog;

/**
 * Implementation of {@link ProfilerListener} that writes what the Profiler records to the log.
 */
public final class LogcatReporter implements ProfilerListener {

    @Override
    public void onProfilerStart() {
        DLog.log("Profiler: recording started");
    }

    @Override
    public void onProfilerStop() {
        DLog.log("Profiler: recording stopped");
    }

    @Override
    public void onTimerMetric(final TimerMetric metric) {
        DLog.logf("Profiler: timer %s %s start=%d duration=%dms", metric.getName(), metric.getTypeList(),
                metric.getStartTimeMillis(), metric.getDurationMillis());
    }

    @Override
    public void onCounterMetric(final CounterMetric metric) {
        DLog.logf("Profiler: counter %s %s", metric.getName(), metric.getTypeList());
    }

    @Override
    public void onMarker(final Marker marker, final Extra extra) {
        DLog.devf("Profiler: marker %s extra %s", marker, extra);
    }

    @Override
    public void onTrace(final Trace trace) {
        DLog.logf("Profiler: trace \"%s\" on %s took %dms", trace.getName(), trace.getKey().getThreadName(),
                trace.getDuration());
    }
}
