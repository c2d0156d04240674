package com.amazon.whisperlink.util;

/**
 * Thrown when the device lacks what a feature needs, such as a Bluetooth adapter.
 */
public class NotSupportedException extends Exception {
    private static final long serialVersionUID = 1L;

    public NotSupportedException(String message) {
        super(message);
    }
}
