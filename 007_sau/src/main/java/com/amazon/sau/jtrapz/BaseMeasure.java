package com.amazon.sau.jtrapz;

import com.amazon.sau.logging.Logger;

/**
 * Contains basic functionality for all child classes of measurements.
 */
public class BaseMeasure implements IMeasure {

    /** The default name used for the two attribute properties. */
    protected static final String EMPTY_ATTRIBUTE_NAME = "n/a";

    private final MeasureManager measureManager;

    private final String measureName;

    private String attribute1;
    private String attribute2;

    /**
     * Derived from the name and both attributes. It is recomputed by init() whenever the
     * attributes change.
     */
    private int traceId;

    private final Logger log;

    /**
     * Constructor.
     * 
     * @param name Name of measurement.
     * @param manager The measure manager managing this measure.
     */
    protected BaseMeasure(String name, MeasureManager manager) {
        measureName = name;
        measureManager = manager;

        attribute1 = EMPTY_ATTRIBUTE_NAME;
        attribute2 = EMPTY_ATTRIBUTE_NAME;

        // A null manager fails here with NullPointerException.
        log = new Logger(measureManager.getName(), name);

        // Initialize the trace Id
        init();
    }

    /**
     * (re)-initializes the trace Id based on passed attributes.
     */
    protected void init() {
        // init() is overridable and runs from the constructor, before subclass field initializers
        // have run.
        traceId = measureManager.getTLogger().getTraceId(getName(), attribute1, attribute2);
    }

    /* (non-Javadoc)
     * @see com.amazon.sau.jtrapz.IMeasure#getName()
     */
    @Override
    public final String getName() {
        return measureName;
    }

    /* (non-Javadoc)
     * @see com.amazon.sau.jtrapz.IMeasure#getAttribute1()
     */
    @Override
    public final String getAttribute1() {
        return attribute1;
    }

    /* (non-Javadoc)
     * @see com.amazon.sau.jtrapz.IMeasure#getAttribute2()
     */
    @Override
    public final String getAttribute2() {
        return attribute2;
    }

    /* (non-Javadoc)
     * @see com.amazon.sau.jtrapz.IMeasure#setExtra(java.lang.String, java.lang.String)
     */
    @Override
    public final void setExtra(String attribute1, String attribute2) {
        // Null is rejected, but any string, including an empty one, is accepted.
        if (attribute1 == null || attribute2 == null) {
            throw new IllegalArgumentException("Attribute names cannot be null.");
        }

        this.attribute1 = attribute1;
        this.attribute2 = attribute2;

        // Recomputed so later log calls use the trace id for the new attribute pair.
        init();
    }

    /* (non-Javadoc)
     * @see com.amazon.sau.jtrapz.IMeasure#setExtra(java.lang.String)
     */
    @Override
    public final void setExtra(String attribute1) {
        // Resets the second attribute to "n/a" rather than keeping its previous value.
        setExtra(attribute1, EMPTY_ATTRIBUTE_NAME);
    }

    /**
     * Provides subclasses with access to the measurement manager.
     * 
     * @return The measure manager instance managing this measure.
     */
    protected final MeasureManager getMeasureManager() {
        return measureManager;
    }

    /**
     * Provides subclasses with access to the trace Id of this measure.
     * 
     * @return The measure's trace-id.
     */
    protected final int getTraceId() {
        return traceId;
    }

    /**
     * Helper method for abstracting the source of log output.
     * 
     * @param id Identifier for the log message.
     * @param value1 Value to be used when logging.
     * @param value2 Second value to be used when logging.
     * @param comment Comment message to be associated with this log; or {@code null}.
     */
    protected final void log(int id, int value1, int value2, String comment) {
        // The mode is read on every call, so changing it on the manager affects subsequent logs.
        switch (measureManager.getMeasurementMode()) {
            case MEASURE_USING_TRAPZ:
                // This mode drops the comment.
                measureManager.getTLogger().l(id, value1, value2);
                break;

            case MEASURE_USING_NANO_TIME:
                // For example, id 3 with values 10 and 0 and comment "x" gives "id: 3, extra1: 10,
                // extra2: 0, comment: x".
                log.d(new StringBuilder("id: ").append(id)
                        .append(", extra1: ").append(value1)
                        .append(", extra2: ").append(value2)
                        .append((comment == null) ? "" : ", comment: " + comment.replace("%", "%%"))
                        .toString());
                break;

            default:
                throw new IllegalStateException("Unknown or unsupported measurement mode.");
        }
    }
}
