package com.amazon.avod.perf;

import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * A simple class for counting about some event that isn't being measured with timers.
 */
public class SimpleCounterMetric implements CounterMetric {

    /** Default type List for {@link SimpleCounterMetric} */
    public static final ImmutableList<String> DEFAULT_TYPE_LIST = ImmutableList.of("Counter");

    private final String mCounterMetricName;
    private final ImmutableList<String> mTypeList;

    /**
     * Constructor for the counter metric. Customize the type List for the metric to be reported.
     * @param counterMetricName Name of the metric to report.
     * @param typeList Type list associated with the metric to be reported.
     */
    public SimpleCounterMetric(@Nonnull final String counterMetricName,
            @Nonnull final ImmutableList<String> typeList) {
        // The list is immutable, so it can be shared between instances. The single-argument
        // constructor shares DEFAULT_TYPE_LIST.
        mCounterMetricName = counterMetricName;
        mTypeList = typeList;
    }

    /**
     * Constructor for the counter metric.
     * @param counterMetricName Name of the metric to report. Paired with the default type list.
     */
    public SimpleCounterMetric(@Nonnull final String counterMetricName) {
        // This is the form Profiler.incrementCounter uses, so every such counter is reported under
        // the "Counter" type.
        this(counterMetricName, DEFAULT_TYPE_LIST);
    }

    @Override
    public String getName() {
        return mCounterMetricName;
    }

    @Override
    public ImmutableList<String> getTypeList() {
        return mTypeList;
    }
}
