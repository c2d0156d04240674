package com.amazon.whisperlink.service.dial;

import org.apache.thrift.TEnum;

/**
 * Thrift enum written as a class. The values are wire numbers, so the declaration order is not
 * numeric order: NOT_INSTALLED 0, STOPPED 1, STARTING 2, RUNNING 3.
 */
public class ApplicationStatus implements TEnum {
    public static final ApplicationStatus NOT_INSTALLED = new ApplicationStatus(0);
    public static final ApplicationStatus RUNNING = new ApplicationStatus(3);
    public static final ApplicationStatus STARTING = new ApplicationStatus(2);
    public static final ApplicationStatus STOPPED = new ApplicationStatus(1);
    private final int value;

    private ApplicationStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * An unknown number gives null rather than an exception, so callers must check the result.
     */
    public static ApplicationStatus findByValue(int value) {
        switch (value) {
            case 0:
                return NOT_INSTALLED;
            case 1:
                return STOPPED;
            case 2:
                return STARTING;
            case 3:
                return RUNNING;
            default:
                return null;
        }
    }

    /**
     * Matching is exact and case-sensitive. A null or unknown name gives null.
     */
    public static ApplicationStatus findByName(String name) {
        if ("NOT_INSTALLED".equals(name)) {
            return NOT_INSTALLED;
        }
        if ("STOPPED".equals(name)) {
            return STOPPED;
        }
        if ("STARTING".equals(name)) {
            return STARTING;
        }
        if ("RUNNING".equals(name)) {
            return RUNNING;
        }
        return null;
    }
}
