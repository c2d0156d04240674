package com.amazon.avod.perf;

/**
 * Adds no methods and only supplies the default counter type name.
 */
public interface CounterMetric extends Metric {

    /**
     * The default metric type for counters.
     */
    static final String DEFAULT_TYPE = "Counter";

}
