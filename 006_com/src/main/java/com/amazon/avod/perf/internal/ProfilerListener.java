package com.amazon.avod.perf.internal;

import com.amazon.avod.perf.CounterMetric;
import com.amazon.avod.perf.Extra;
import com.amazon.avod.perf.Marker;
import com.amazon.avod.perf.TimerMetric;

/**
 * Receives what the {@link com.amazon.avod.perf.Profiler} records: markers, completed metrics and
 * traces.
 */
public interface ProfilerListener {
    /** Recording was started. */
    void onProfilerStart();

    /** Recording was stopped. */
    void onProfilerStop();

    /** A timer metric completed. */
    void onTimerMetric(TimerMetric metric);

    /** A counter metric completed. */
    void onCounterMetric(CounterMetric metric);

    /** A marker was triggered; the extra may be null. */
    void onMarker(Marker marker, Extra extra);

    /** A trace ended. */
    void onTrace(Trace trace);
}
