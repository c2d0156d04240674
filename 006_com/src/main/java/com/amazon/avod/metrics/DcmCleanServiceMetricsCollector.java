package com.amazon.avod.metrics;

import android.content.Context;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

/**
 * Container class for calling Dcm to emit metrics. 
 * This class expects two arguments to each recording API;
 * the program is hard-coded to ATVAndroid.
 */
public class DcmCleanServiceMetricsCollector {
        
    /**
     * Every event is created under the fixed program PROGRAM. Callers choose only the component
     * and metric.
     */
    private final MetricsFactory mMetricsFactory;
    public static final String PROGRAM = "ATVAndroid";

    /**
     * Uses the metrics factory instance for this context.
     */
    public DcmCleanServiceMetricsCollector(Context context) {
        this(AndroidMetricsFactoryImpl.getInstance(context));
    }
    
    @VisibleForTesting
    DcmCleanServiceMetricsCollector(final MetricsFactory metricsFactory) {
        mMetricsFactory = metricsFactory;
    }

    
    /**
     * Log a timing metric to Dcm. 
     *
     * @param component The DCM component name of what is being measured.
     * @param metricName The DCM metric name of what is being measured.
     * @param elapsedTimeMs time elapsed in milliseconds.
     */
    public void recordTimer(final String component, final String metricName, final long elapsedTimeMs)
    {
        // The emission switch is checked before the null checks. Once emissions are stopped, null
        // arguments are ignored rather than rejected.
        if (!DcmConfiguration.shouldEmitToDCM()) {
            return;
        }
        final MetricEvent metricEvent;
        Preconditions.checkNotNull(component);
        Preconditions.checkNotNull(metricName);
        
        // One event is created and recorded per call, so nothing is batched here.
        metricEvent = mMetricsFactory.createMetricEvent(PROGRAM, component);
        metricEvent.addTimer(metricName, elapsedTimeMs);
        mMetricsFactory.record(metricEvent);
    }

    
    /**
     * Log a counter metric to Dcm. This method will indicate that one event has
     * occurred.
     *
     * @param component The DCM component name of what is being measured.
     * @param metricName The DCM metric name of what is being measured.
     */
    public void recordCounter(final String component, final String metricName) {
        if (!DcmConfiguration.shouldEmitToDCM()) {
            return;
        }
        final MetricEvent metricEvent;

        Preconditions.checkNotNull(component);
        Preconditions.checkNotNull(metricName);
        metricEvent = mMetricsFactory.createMetricEvent(PROGRAM, component);
        // Each call counts exactly one occurrence.
        metricEvent.incrementCounter(metricName, 1.0);
        mMetricsFactory.record(metricEvent);
    }

}
