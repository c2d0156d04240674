// Stand-in for the device metrics client SDK (com.amazon.client.metrics), which cannot be had.
package com.amazon.client.metrics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A {@link MetricEvent} that keeps its values in memory.
 */
public class BasicMetricEvent implements MetricEvent {
    private final String mProgram;
    private final String mSource;
    private final Map<String, Object> mValues = new LinkedHashMap<String, Object>();

    public BasicMetricEvent(final String program, final String source) {
        mProgram = program;
        mSource = source;
    }

    @Override
    public String getProgram() {
        return mProgram;
    }

    @Override
    public String getSource() {
        return mSource;
    }

    @Override
    public synchronized void addTimer(final String name, final double milliseconds) {
        mValues.put("timer:" + name, milliseconds);
    }

    @Override
    public synchronized void incrementCounter(final String name, final double amount) {
        final Object old = mValues.get("counter:" + name);
        mValues.put("counter:" + name, (old instanceof Double ? (Double) old : 0.0) + amount);
    }

    @Override
    public synchronized void addCounter(final String name, final double value) {
        mValues.put("counter:" + name, value);
    }

    @Override
    public synchronized void addString(final String name, final String value) {
        mValues.put("string:" + name, value);
    }

    /**
     * @return a copy of the values recorded in this event.
     */
    public synchronized Map<String, Object> getValues() {
        return new LinkedHashMap<String, Object>(mValues);
    }

    @Override
    public synchronized String toString() {
        return mProgram + "/" + mSource + " " + mValues;
    }
}
