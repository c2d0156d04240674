// Stand-in for the device metrics client SDK (com.amazon.client.metrics), which cannot be had.
package com.amazon.client.metrics;

/**
 * A {@link MetricsFactory} that records nothing.
 */
public class NullMetricsFactory implements MetricsFactory {
    @Override
    public MetricEvent createMetricEvent(final String program, final String source) {
        return new NullMetricEvent(program, source);
    }

    @Override
    public MetricEvent createConcurrentMetricEvent(final String program, final String source) {
        return new NullMetricEvent(program, source);
    }

    @Override
    public void record(final MetricEvent event) {
    }

    @Override
    public void record(final MetricEvent event, final Priority priority) {
    }

    @Override
    public String getSessionID() {
        return null;
    }
}
