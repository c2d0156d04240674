package com.amazon.avod.qos.internal.metrics;

/**
 * The group a {@link QoSMetric} belongs to; it decides which metrics must be set.
 */
public enum QoSMetricType {
    Download,
    Playback,
    Miscellaneous
}
