// Stand-in for the device metrics client SDK (com.amazon.client.metrics), which cannot be had.
package com.amazon.client.metrics;

/**
 * Creates and records {@link MetricEvent}s.
 */
public interface MetricsFactory {
    MetricEvent createMetricEvent(String program, String source);

    MetricEvent createConcurrentMetricEvent(String program, String source);

    void record(MetricEvent event);

    void record(MetricEvent event, Priority priority);

    /**
     * @return the id of the metrics session of this device, or null while there is none.
     */
    String getSessionID();
}
