package com.amazon.avod.perf;

import com.google.common.collect.ImmutableList;

/**
 * TimerMetric that keeps track of a state to handle user interactions that may not be linear.
 */
public class StateMachineMetric implements MarkerMetric, TimerMetric {

    /**
     * Sentinel for start and duration before a measurement, after reset() and after a FAILED
     * start. FileReporter skips timer metrics whose start is negative.
     */
    public static final long UNINITIALIZED_TIME = -1L;

    /** Start time of metric measurement. */
    private long mStartTimeMillis = UNINITIALIZED_TIME;

    /** Duration of the metric. */
    private long mDurationMillis = UNINITIALIZED_TIME;

    /** Name of this metric. */
    private final String mMetricName;
    private final String mMetricType;

    /** Conditional state used to determine when metric should start, stop or abort vs continue. **/
    private final Conditional mConditional;

    public StateMachineMetric(final String metricName, final Conditional conditional) {
        mMetricName = metricName;
        mMetricType = "Metric";
        mConditional = conditional;
    }

    @Override
    public boolean onMarker() {
        // Each marker asks the conditional for the next state. START restarts timing even if
        // timing has already started. Only FINISHED returns true.
        switch (mConditional.evaluate()) {
            case START:
                mStartTimeMillis = System.currentTimeMillis();
                break;
            case FINISHED:
                // Without an earlier START the start is still -1, so the duration becomes now + 1,
                // which DCMReporter drops as over its limit.
                mDurationMillis = System.currentTimeMillis() - mStartTimeMillis;
                return true;
            case FAILED:
                // Only the start is cleared; a duration from an earlier FINISHED is kept.
                mStartTimeMillis = UNINITIALIZED_TIME;
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void reset() {
        mStartTimeMillis = UNINITIALIZED_TIME;
        mDurationMillis = UNINITIALIZED_TIME;
        // Clears both times and the conditional's own state.
        mConditional.reset();
    }

    @Override
    public final String getName()  {
        return mMetricName;
    }

    @Override
    public ImmutableList<String> getTypeList() {
        // A new single-entry list on every call.
        return ImmutableList.of(mMetricType);
    }

    @Override
    public final long getStartTimeMillis() {
        return mStartTimeMillis;
    }

    @Override
    public final long getDurationMillis() {
        return mDurationMillis;
    }

    @Override
    public String toString() {
        return String.format("Metric[name=%s, type=%s, duration=%s]",
                mMetricName, mMetricType, mDurationMillis);
    }
}
