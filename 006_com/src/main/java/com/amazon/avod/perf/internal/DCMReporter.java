/*
 * Forwards timer and counter metrics to the DCM metrics collector, one record per entry in the
 * metric's type list. Timers whose duration falls outside zero to sixty seconds are logged and
 * dropped. Markers, traces and profiler start or stop events are ignored.
 */
package com.amazon.avod.perf.internal;

import android.util.Log;

import com.amazon.avod.metrics.DcmCleanServiceMetricsCollector;
import com.amazon.avod.perf.CounterMetric;
import com.amazon.avod.perf.Extra;
import com.amazon.avod.perf.Marker;
import com.amazon.avod.perf.TimerMetric;

/**
 * Implementation of {@link ProfilerListener} that logs Profiler metrics to DCM.
 */
public final class DCMReporter implements ProfilerListener {

    private final DcmCleanServiceMetricsCollector mMetricsCollector;

    /**
     * Inclusive upper bound in milliseconds: a 60000 ms timer is recorded, a 60001 ms timer is
     * dropped.
     */
    static final int TIMEOUT_MS = 60000;

    public DCMReporter(final DcmCleanServiceMetricsCollector metricsCollector) {
        mMetricsCollector = metricsCollector;
    }

    @Override
    public void onProfilerStart() {
        // Do nothing
    }

    @Override
    public void onProfilerStop() {
        // Do nothing
    }

    @Override
    public void onTimerMetric(final TimerMetric metric) {
        final long duration = metric.getDurationMillis();
        final String name = metric.getName();
        // A negative duration, such as the -1 a state-machine metric holds before it finishes, is
        // rejected here along with anything over the bound, before any type is recorded.
        if (duration < 0L || duration > TIMEOUT_MS) {
            Log.w("Profiler", String.format("Not recording metric. Greater than 60 seconds: %s",
                                            metric));
            return;
        }
        // A metric typed ["Metric", "Page"] yields two timer records with the same name and
        // duration; an empty type list records nothing.
        for (final String type : metric.getTypeList()) {
            mMetricsCollector.recordTimer(name, type, duration);
        }
    }

    @Override
    public void onCounterMetric(final CounterMetric metric) {
        final String name = metric.getName();
        // Counters get no filtering, only one record per type.
        for (final String type : metric.getTypeList()) {
            mMetricsCollector.recordCounter(name, type);
        }
    }

    @Override
    public void onMarker(final Marker marker, final Extra extra) {
        // Intentionally do nothing.
    }

    /** Intentionally do nothing. Traces are not recorded by {@link DcmCleanServiceMetricsCollector}. */
    @Override
    public void onTrace(final Trace trace) {
        //Intentionally do nothing.
    }
}
