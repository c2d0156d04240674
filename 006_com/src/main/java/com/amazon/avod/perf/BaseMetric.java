package com.amazon.avod.perf;

import com.google.common.collect.ImmutableList;

/**
 * This is a one-shot timer. UNINITIALIZED_TIME (-1) marks both "not started" and "not stopped"
 * until reset().
 */
abstract class BaseMetric implements MarkerMetric, TimerMetric {
    /**
     * Duration constant to use with the {@link BaseMetric} class when a time
     * variable is uninitialized (negative duration or unused).
     */
    public static final long UNINITIALIZED_TIME = -1;

    private final String mMetricName;
    private final ImmutableList<String> mMetricTypeList;

    private long mStartTimeMillis = UNINITIALIZED_TIME;
    private long mDurationMillis = UNINITIALIZED_TIME;

    public BaseMetric(final String metricName, final ImmutableList<String> metricType) {
        this.mMetricName = metricName;
        this.mMetricTypeList = metricType;
    }

    /**
     * Logic to start the metric.
     *
     * @return true if the timer was started, false otherwise
     */
    protected boolean startIfNotRunning() {
        final boolean started;
        // Later starts are ignored until reset(), so the first start marker wins.
        if (this.mStartTimeMillis == UNINITIALIZED_TIME) {
            this.mStartTimeMillis = System.currentTimeMillis();
            started = true;
        } else {
            started = false;
        }

        return started;
    }

    /**
     * Logic to stop the metrics.
     *
     * @return true if the timer was stopped, false otherwise
     */
    protected boolean stopIfRunning() {
        final boolean stopped;
        // A stop needs a prior start and counts only once. A start at 1000 and stop at 1250 gives
        // 250. Both read the wall clock.
        if (this.mDurationMillis == UNINITIALIZED_TIME && this.mStartTimeMillis != UNINITIALIZED_TIME) {
            this.mDurationMillis = System.currentTimeMillis() - getStartTimeMillis();
            stopped = true;
        } else {
            stopped = false;
        }

        return stopped;
    }

    @Override
    public void reset() {
        this.mStartTimeMillis = UNINITIALIZED_TIME;
        this.mDurationMillis = UNINITIALIZED_TIME;
    }

    @Override
    public final long getDurationMillis() {
        return this.mDurationMillis;
    }

    @Override
    public String getName() {
        return this.mMetricName;
    }

    @Override
    public final long getStartTimeMillis() {
        return this.mStartTimeMillis;
    }

    @Override
    public ImmutableList<String> getTypeList() {
        return this.mMetricTypeList;
    }

    @Override
    public final String toString() {
        return String.format("Metric[name=%s, type=%s, duration=%s]", getName(), getTypeList(), getDurationMillis());
    }
}
