// Stand-in for the device metrics client SDK (com.amazon.client.metrics), which cannot be had.
// Only the members the app calls; events are kept in memory and written to the log.
package com.amazon.client.metrics;

/**
 * One metrics record: timers, counters and strings under a program and source.
 */
public interface MetricEvent {
    String getProgram();

    String getSource();

    void addTimer(String name, double milliseconds);

    void incrementCounter(String name, double amount);

    void addCounter(String name, double value);

    void addString(String name, String value);
}
