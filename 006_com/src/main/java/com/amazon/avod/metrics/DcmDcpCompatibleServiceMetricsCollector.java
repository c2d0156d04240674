/*
 * Records timers and counters to DCM for callers that pass system, program and component names,
 * mapping them to a DCM name at call time. Calls made before initialize are queued as rows and
 * replayed once a metrics factory is set. initialize may run only once and drains the whole queue.
 * The shared DcmConfiguration switch is checked first, so a stopped collector neither queues nor
 * emits.
 */
package com.amazon.avod.metrics;

import android.content.Context;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * To be used when the DCM name must be determined dynamically at invocation-time.
 */
public class DcmDcpCompatibleServiceMetricsCollector implements MetricsCollector {
    private final static DcmDcpCompatibleServiceMetricsCollector INSTANCE
    	= new DcmDcpCompatibleServiceMetricsCollector();

    /**
     * Null until initialize, which sets it once under its lock.
     */
    private MetricsFactory mMetricsFactory;
    /**
     * Gates both record paths: while false, records are queued instead of sent.
     */
    private AtomicBoolean mInitialized = new AtomicBoolean(false);
    /**
     * A concurrent queue, so record calls can add rows while initialize polls it without taking
     * the lock.
     */
    private final Queue<Metric> mMetricRows = new ConcurrentLinkedQueue<Metric>();
    
    @VisibleForTesting
    DcmDcpCompatibleServiceMetricsCollector() { }

    // retrieve the static DCM instance.
    public static DcmDcpCompatibleServiceMetricsCollector getInstance() {
        return INSTANCE;
    }
    
    /**
     * Call early in the run of the application so that calls made before
     * Application initialization are not lost.
     * May only be called once.
     */
    public void initialize(final Context context) {
        final TraceKey tk = Profiler.beginTrace(Profiler.TraceLevel.CRITICAL, "MetricsCollector:initialize");
        initialize(AndroidMetricsFactoryImpl.getInstance(context));
        Profiler.endTrace(tk);
    }
    
    @VisibleForTesting
    synchronized void initialize(final MetricsFactory metricsFactory) {
        // The lock ensures that only one call, even among concurrent ones, gets past this check.
        if (mInitialized.get()) {
            throw new IllegalStateException("Trying to reinitialize the service client framework.");
        }
        
        // The factory must be set before the flag is raised, because record calls that see the
        // flag as true use the factory at once.
        mMetricsFactory = metricsFactory;
        mInitialized.set(true);
        // Drains every row queued so far, in arrival order.
        flushQueueIfInitialized(false);
    }
    
    @VisibleForTesting
    Queue<Metric> getMetricRows() {
        return mMetricRows;
    }
    
    // will flush queue conditionally on initialization
    // if single is true, will only flush one item
    private void flushQueueIfInitialized(final boolean single) {
        if (mInitialized.get()) {
            // Poll removes each row as it is taken, so no row is flushed twice even if two flushes
            // overlap.
            Metric keptMetric = mMetricRows.poll();
            while (keptMetric != null) {
                keptMetric.flush();
                if (single) {
                    return;
                }
                keptMetric = mMetricRows.poll();
            }
        }
    }

    /**
     * @matches MetricsCollector
     */
    @Override
    public void recordTimer(final String systemName, final String programName,
            final String componentName, final String metricName,
            final long elapsedTimeMs) {
        if (!DcmConfiguration.shouldEmitToDCM()) {
            return;
        }

        Preconditions.checkNotNull(systemName);
        Preconditions.checkNotNull(programName);
        Preconditions.checkNotNull(componentName);
        Preconditions.checkNotNull(metricName);

        if (!mInitialized.get()) {
            mMetricRows.add(new TimerRow(systemName, programName, componentName, metricName, elapsedTimeMs));
            // Covers a race: if initialize finished between the flag check and the add, its drain
            // may have missed this row, so one row is flushed here. Before initialize this does
            // nothing.
            flushQueueIfInitialized(true);
        } else {
            recordTimerInner(systemName, programName, componentName, metricName, elapsedTimeMs);
        }
    }

    private void recordTimerInner(String systemName, String programName, String componentName, String metricName,
            long elapsedTimeMs) {
        DcmName dcmName = ruleForTimer(systemName, programName, componentName, metricName);
        MetricEvent metricEvent = mMetricsFactory.createMetricEvent(dcmName.mProgramName, dcmName.mComponentName);
        metricEvent.addTimer(dcmName.mMetricName, elapsedTimeMs);
        mMetricsFactory.record(metricEvent);
    }

    // Ruleset for default timer mapping.
    // If the system name is AIV and the program name is ATVAndroid, the timer is mapped to ATVAndroid, Component, Metric.
    // Otherwise the program name is prepended to the component name, separated by a dash.
    private DcmName ruleForTimer(String systemName, String programName, String componentName, String metricName) {
        final DcmName dcmName;
        // Both names must match; AIV with any other program takes the else branch.
        if ("AIV".equals(systemName) && "ATVAndroid".equals(programName)) {
            dcmName = new DcmName("ATVAndroid", componentName, metricName);
        } else {
            // Example: system X, program Foo, component Player gives component Foo-Player under
            // program ATVAndroid.
            dcmName = new DcmName("ATVAndroid", programName + "-" + componentName, metricName);
        }
        return dcmName;
    }

    /**
     * @matches MetricsCollector
     */
    @Override
    public void recordCounter(final String systemName, final String programName,
            final String componentName) {
        if (!DcmConfiguration.shouldEmitToDCM()) {
            return;
        }
        
        Preconditions.checkNotNull(systemName);
        Preconditions.checkNotNull(programName);
        Preconditions.checkNotNull(componentName);
        
        if (!mInitialized.get()) {
            mMetricRows.add(new CounterRow(systemName, programName, componentName));
            flushQueueIfInitialized(true);
        } else {
            recordCounterInner(systemName, programName, componentName);
        }
    }

    private void recordCounterInner(String systemName, String programName, String componentName) {
        // Counters skip the timer naming rule. The system name becomes the event's program, the
        // program name its component, and the component name the counter.
        final MetricEvent metricEvent = mMetricsFactory.createMetricEvent(
                systemName, programName);
        metricEvent.addCounter(componentName, 1.0);
        mMetricsFactory.record(metricEvent);
    }

    // This interface enables us to keep a unified queue of timers and counters.
    private interface Metric {
        /**
         * Replays the stored record through the same inner method a direct call would use.
         */
        void flush();
    }
    
    /**
     * Non-static so flush can reach the collector's factory; holds a counter call made before
     * initialization.
     */
    private class CounterRow implements Metric {
        private final String mSystemName;
        private final String mProgramName;
        private final String mComponentName;

        public CounterRow(String systemName, String programName, String componentName) {
            mSystemName = systemName;
            mProgramName = programName;
            mComponentName = componentName;
        }
        
        @Override
        public void flush() {
            DcmDcpCompatibleServiceMetricsCollector.this.recordCounterInner(mSystemName, mProgramName, mComponentName);
        }
    }
    
    /**
     * Stores the elapsed time given at record time, so a replayed timer keeps its original
     * duration.
     */
    private class TimerRow implements Metric {
        private final String mSystemName;
        private final String mProgramName;
        private final String mComponentName;
        private final String mMetricName;
        private final long mElapsedTimeMs;

        public TimerRow(String systemName, String programName, String componentName, String metricName,
                long elapsedTimeMs) {
            mSystemName = systemName;
            mProgramName = programName;
            mComponentName = componentName;
            mMetricName = metricName;
            mElapsedTimeMs = elapsedTimeMs;
        }

        @Override
        public void flush() {
            DcmDcpCompatibleServiceMetricsCollector.this.recordTimerInner(mSystemName, mProgramName, mComponentName,
                    mMetricName, mElapsedTimeMs);
        }
    }

    /**
     * Final program, component and metric names for one DCM timer event.
     */
    private static class DcmName {
        private final String mProgramName;
        private final String mComponentName;
        private final String mMetricName;
        
        private DcmName(String programName, String componentName, String metricName) {
            this.mProgramName = programName;
            this.mComponentName = componentName;
            this.mMetricName = metricName;
        }
    }
}
