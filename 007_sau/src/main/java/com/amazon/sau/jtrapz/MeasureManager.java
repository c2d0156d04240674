package com.amazon.sau.jtrapz;

/**
 * Holds what the measures of one component share: its name, how they record and the trace logger.
 */
public class MeasureManager {

    /** Where measures record. */
    public enum MeasurementMode {
        /** Through the trace logger. */
        MEASURE_USING_TRAPZ,
        /** Through the log, with the values of each measure. */
        MEASURE_USING_NANO_TIME
    }

    /** The device's trace logger. */
    public interface TLogger {
        /** @return The id of the trace for a measure and its attributes. */
        int getTraceId(String name, String attribute1, String attribute2);

        /** Records an entry of a trace. */
        void l(int id, int value1, int value2);
    }

    private final String name;
    private final TLogger tLogger;
    private volatile MeasurementMode measurementMode;

    /**
     * @param name Name of the component measured.
     * @param tLogger The trace logger.
     * @param measurementMode Where measures record.
     */
    public MeasureManager(String name, TLogger tLogger, MeasurementMode measurementMode) {
        this.name = name;
        this.tLogger = tLogger;
        this.measurementMode = measurementMode;
    }

    public String getName() {
        return name;
    }

    public TLogger getTLogger() {
        return tLogger;
    }

    public MeasurementMode getMeasurementMode() {
        return measurementMode;
    }
}
