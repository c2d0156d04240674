package com.amazon.avod.perf;

import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * Interface representing a metric at the time of its definition.
 * It contains only information about the metric that is known at compile-time: its name and its types.
 **/
public interface Metric {
    /**
     * Returns the name of this metric.
     *
     * @return The name of this metric.
     */
    @Nonnull
    String getName();
    
    /**
     * Returns the list of types associated with this metric.
     *
     * @return The list of types associated to this metric.
     */
    @Nonnull
    ImmutableList<String> getTypeList();
}
