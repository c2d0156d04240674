package com.amazon.avod.perf;

/**
 * A {@link Metric} that measured a span of time.
 */
public interface TimerMetric extends Metric {
    /**
     * @return the start of the measured span, from {@link System#currentTimeMillis()}, or a negative
     *         value when it has not started.
     */
    long getStartTimeMillis();

    /**
     * @return the measured duration in milliseconds, or a negative value when none was measured.
     */
    long getDurationMillis();
}
