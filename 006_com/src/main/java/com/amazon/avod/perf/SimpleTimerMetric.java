package com.amazon.avod.perf;

import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
 * A {@link TimerMetric} with a fixed start time and duration, tracked under one or more metric types.
 */
public class SimpleTimerMetric implements TimerMetric {

    /**
     * Type list used by the three-argument constructor. It has one entry, so reporters record the
     * metric once, under "Metric".
     */
    public static final ImmutableList<String> DEFAULT_TYPE_LIST = ImmutableList.of("Metric");

    /** Name of this metric. */
    private final String mMetricName;

    /** Names of the metric types this metric represents. */
    private final ImmutableList<String> mTypeList;

    /** Start time of metric measurement. */
    private final long mStartTimeMillis;

    /** Duration of the metric. */
    private final long mDurationMillis;

    /**
     * Constructs a new {@code TimerMetric} instance that will be tracked in the default generic category.
     *
     * @param metricName The name of this metric (Non-Null)
     * @param startTimeMillis The start time of the metric marked with {@link System#currentTimeMillis()}.
     * @param durationMillis Duration of the metric. (Non-Negative)
     */
    public SimpleTimerMetric(@Nonnull final String metricName,
            final long startTimeMillis,
            @Nonnegative final long durationMillis) {
        this(metricName, DEFAULT_TYPE_LIST, startTimeMillis, durationMillis);
    }

    /**
     * Constructs a new {@code TimerMetric} instance with the specified type categories.
     *
     * @param metricName The name of this metric (Non-Null)
     * @param typeList Names of the categories this metric will be tracked under (Non-Null)
     * @param startTimeMillis The start time of the metric marked with {@link System#currentTimeMillis()}.
     * @param durationMillis Duration of the metric. (Non-Negative)
     */
    public SimpleTimerMetric(@Nonnull final String metricName,
            @Nonnull final ImmutableList<String> typeList,
            final long startTimeMillis,
            @Nonnegative final long durationMillis) {
        mMetricName = metricName;
        // The list is stored as given. With an empty list DCMReporter records nothing and
        // FileReporter drops the metric.
        mTypeList = typeList;
        mStartTimeMillis = startTimeMillis;
        // The duration is not checked here; @Nonnegative is only an annotation. DCMReporter drops
        // negative durations.
        mDurationMillis = durationMillis;
    }

    @Override
    public final String getName()  {
        return mMetricName;
    }

    @Override
    public ImmutableList<String> getTypeList() {
        return mTypeList;
    }

    @Override
    public final long getStartTimeMillis() {
        return mStartTimeMillis;
    }

    @Override
    @Nonnegative
    public final long getDurationMillis() {
        return mDurationMillis;
    }

    @Override
    public String toString() {
        // The start time is not part of this text.
        return String.format("Metric[name=%s, type=%s, duration=%s]",
                mMetricName, mTypeList, mDurationMillis);
    }
}
