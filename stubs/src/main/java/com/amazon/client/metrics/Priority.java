// Stand-in for the device metrics client SDK (com.amazon.client.metrics), which cannot be had.
package com.amazon.client.metrics;

/**
 * How urgently a recorded event is uploaded.
 */
public enum Priority {
    NORMAL,
    HIGH
}
