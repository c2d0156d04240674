/*
 * Buffers timer, counter and trace events in a concurrent queue while profiling runs. When
 * profiling stops, it writes them as CSV lines to a fixed file on external storage and then
 * empties the queue. Timers are stored as MetricRecord snapshots, counters as their name String
 * and traces as the Trace object. The flush step picks the CSV format from that runtime class.
 */
package com.amazon.avod.perf.internal;

import android.os.Environment;

import com.amazon.avod.perf.CounterMetric;
import com.amazon.avod.perf.Extra;
import com.amazon.avod.perf.Marker;
import com.amazon.avod.perf.TimerMetric;
import com.amazon.avod.util.DLog;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.annotation.Nonnull;

/**
 * Implementation of {@link ProfilerListener} that saves metric reports to file.
 */
public final class FileReporter implements ProfilerListener {
    private static final String FILE_NAME = "aivProfiler.csv";
    /**
     * Resolved once when the class loads, from the external storage root plus the file name.
     */
    private static String SAVE_LOCATION = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + FILE_NAME;

    /**
     * False makes FileWriter truncate, so each profiler stop replaces the previous file rather
     * than adding to it.
     */
    private static final boolean APPEND_TO_FILE = false;
    /**
     * Starting capacity of the builder reused for every CSV line during one flush.
     */
    private static final int INITIAL_PERF_ENTRY_SIZE = 256;

    
    /** collection storing metrics for flush later. */
    private Collection<Object> mMemoryStorage = new ConcurrentLinkedQueue<Object>();

    @Override
    public void onProfilerStart() {
        DLog.log("Starting file logging...");
    }

    @Override
    public void onProfilerStop() {
        DLog.log("Stopping file logging...");
        flush();
    }

    @Override
    public void onTimerMetric(final TimerMetric metric) {
        ImmutableList<String> typeList = metric.getTypeList();
        // Timers with no types are skipped because MetricRecord reads the last type. Timers with a
        // negative start time, such as -1 for never started, are also skipped.
        if (!typeList.isEmpty() && metric.getStartTimeMillis() >= 0L) {
            // Values are copied now, so later changes to the metric do not alter what gets
            // written.
            mMemoryStorage.add(new MetricRecord(metric));
        }
    }

    @Override
    public void onCounterMetric(final CounterMetric metric) {
        // Only the name is kept, and being a String is what marks the entry as a counter at flush
        // time.
        mMemoryStorage.add(metric.getName());
    }

    @Override
    public void onMarker(final Marker marker, final Extra extra) {
        // Intentionally do nothing
    }

    @Override
    public void onTrace(final Trace trace) {
        // The Trace is kept by reference, so its name, start and duration are read when the flush
        // runs.
        mMemoryStorage.add(trace);
    }

    /**
     * Writes every buffered entry in queue order, one line each, then clears the buffer.
     */
    private void flush() {
        File saveFile = new File(SAVE_LOCATION);
        DLog.logf("Saving metrics to: %s", saveFile.getAbsoluteFile());
        try {
            FileWriter csvWriter = new FileWriter(saveFile, APPEND_TO_FILE);
            StringBuilder recycledBuilder = new StringBuilder(INITIAL_PERF_ENTRY_SIZE);
            for (Object perfEntryObj : mMemoryStorage) {
                
                // Force recycled builder to reuse memory
                recycledBuilder.setLength(0);
                // Each formatter appends into the emptied builder and returns the whole line, so
                // only non-empty lines are written.
                String csvLine = getCsvForPerfEntry(perfEntryObj, recycledBuilder);
                if (csvLine.length() > 0) {
                    csvWriter.write(csvLine);
                }
            }
            
            csvWriter.flush();
            csvWriter.close();
        } catch (IOException e) {
            DLog.exception(e);
        }
        
        // Runs even after an IOException, so entries from a failed write are discarded rather than
        // kept for the next stop.
        mMemoryStorage.clear();
    }
    
    /**
     * Dispatches on the entry's class. The three add sites in this class store only MetricRecord,
     * Trace or String.
     */
    private static String getCsvForPerfEntry(final Object perfEntryObj,
                                             final StringBuilder recycledBuilder) {
        String result;
        if (perfEntryObj instanceof MetricRecord) {
            result = metricToCsv(MetricRecord.class.cast(perfEntryObj), recycledBuilder);
        } else if (perfEntryObj instanceof Trace) {
            result = traceToCsv(Trace.class.cast(perfEntryObj), recycledBuilder);
        } else if (perfEntryObj instanceof String) {
            result = counterToCsv(String.class.cast(perfEntryObj), recycledBuilder);
        } else {
            // Thrown out of flush and onProfilerStop, since only IOException is caught there.
            throw new IllegalStateException("Unexpected perf entry object found in the memory "
                    + "storage; cannot create a csv representation of it.");
        }

        return result;
    }

    /**
     * For name "Home", type "Metric", start 1000 and duration 250, this produces
     * "metric,Home:Metric,1000,250" and a newline.
     */
    private static String metricToCsv(final MetricRecord metric, 
                                      final StringBuilder recycledBuilder) {
        /** Simple render for spreadsheet shared metric. Uses last index in the list
         * of type. */
        return recycledBuilder
                .append("metric").append(",")
                .append(metric.name).append(":").append(metric.type).append(",")
                .append(metric.startTimeMillis).append(",")
                .append(metric.durationMillis).append("\n")
                .toString();
    }

    private static String counterToCsv(final String counterName, final StringBuilder recycledBuilder) {
        /** Simple render for spreadsheet shared counter. */
        return recycledBuilder
                .append("counter").append(",")
                .append(counterName).append("\n")
                .toString();
    }

    /**
     * Only the trace name is wrapped in quotes, e.g. trace,"load",main,1,5000,40 for thread "main"
     * with id 1.
     */
    private static String traceToCsv(final Trace trace, final StringBuilder recycledBuilder) {
        /** Simple render for spreadsheet shared trace. */
        return recycledBuilder
                .append("trace").append(",")
                .append("\"").append(trace.getName()).append("\"").append(",")
                .append(trace.getKey().getThreadName()).append(",")
                .append(trace.getKey().getThreadId()).append(",")
                .append(trace.getStartTime()).append(",")
                .append(trace.getDuration()).append("\n")
                .toString();
    }
    
    /**
     * Immutable snapshot of a timer's name, start, duration and a single type taken at receipt.
     */
    private static class MetricRecord {
        private final String name;
        private final long startTimeMillis;
        private final long durationMillis;
        private final String type;
        
        private MetricRecord(@Nonnull final TimerMetric metric) {
            name = metric.getName();
            startTimeMillis = metric.getStartTimeMillis();
            durationMillis = metric.getDurationMillis();
            ImmutableList<String> typeList = metric.getTypeList();
            // Keeps only the last type: ["Metric", "Page"] gives "Page". An empty list would fail
            // here, which the check in onTimerMetric prevents.
            type = typeList.get(typeList.size() - 1);
        }
    }
}
