package com.amazon.avod.qos.internal.metrics;

/**
 * A metric that the kind of event requires is not set.
 */
public class MetricNotSetException extends Exception {
    private static final long serialVersionUID = 2093871155207301476L;

    public MetricNotSetException(final String message) {
        super(message);
    }
}
