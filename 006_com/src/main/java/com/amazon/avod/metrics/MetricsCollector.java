package com.amazon.avod.metrics;

/**
 * Records service metrics, named by system, program, component and metric.
 */
public interface MetricsCollector {
    /**
     * Records a timing.
     *
     * @param systemName the system that is measured.
     * @param programName the program that is measured.
     * @param componentName the component that is measured.
     * @param metricName the name of the timer.
     * @param elapsedTimeMs time elapsed in milliseconds.
     */
    void recordTimer(String systemName, String programName, String componentName, String metricName,
            long elapsedTimeMs);

    /**
     * Records that one event happened.
     *
     * @param systemName the system that is measured.
     * @param programName the program that is measured.
     * @param componentName the counter that is incremented.
     */
    void recordCounter(String systemName, String programName, String componentName);
}
