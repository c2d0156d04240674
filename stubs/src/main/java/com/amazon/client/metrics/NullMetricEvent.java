// Stand-in for the device metrics client SDK (com.amazon.client.metrics), which cannot be had.
package com.amazon.client.metrics;

/**
 * A {@link MetricEvent} that is never recorded; its values are dropped.
 */
public class NullMetricEvent implements MetricEvent {
    private final String mProgram;
    private final String mSource;

    public NullMetricEvent(final String program, final String source) {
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
    public void addTimer(final String name, final double milliseconds) {
    }

    @Override
    public void incrementCounter(final String name, final double amount) {
    }

    @Override
    public void addCounter(final String name, final double value) {
    }

    @Override
    public void addString(final String name, final String value) {
    }
}
