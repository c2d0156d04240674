package com.amazon.whisperlink.service.event;

import org.apache.thrift.TEnum;

/**
 * Thrift enum: why a subscription got the result it got.
 */
public class SubscriptionResultReason implements TEnum {
    public static final SubscriptionResultReason ALL_PROPERTIES_AVAILABLE = new SubscriptionResultReason(1);
    public static final SubscriptionResultReason SOME_PROPERTIES_UNAVAILABLE = new SubscriptionResultReason(2);
    public static final SubscriptionResultReason PUBLISHER_UNAVAILABLE = new SubscriptionResultReason(3);
    public static final SubscriptionResultReason INVALID_PARAMS = new SubscriptionResultReason(4);
    public static final SubscriptionResultReason DEVICE_UNREACHABLE = new SubscriptionResultReason(5);
    private final int value;

    private SubscriptionResultReason(int value) {
        this.value = value;
    }

    @Override // org.apache.thrift.TEnum
    public int getValue() {
        return this.value;
    }

    /**
     * Maps a wire number back to its constant; an unknown number gives null.
     */
    public static SubscriptionResultReason findByValue(int value) {
        switch (value) {
            case 1:
                return ALL_PROPERTIES_AVAILABLE;
            case 2:
                return SOME_PROPERTIES_UNAVAILABLE;
            case 3:
                return PUBLISHER_UNAVAILABLE;
            case 4:
                return INVALID_PARAMS;
            case 5:
                return DEVICE_UNREACHABLE;
            default:
                return null;
        }
    }

    /**
     * Exact, case-sensitive match on the constant name; an unknown name gives null.
     */
    public static SubscriptionResultReason findByName(String name) {
        if ("ALL_PROPERTIES_AVAILABLE".equals(name)) {
            return ALL_PROPERTIES_AVAILABLE;
        }
        if ("SOME_PROPERTIES_UNAVAILABLE".equals(name)) {
            return SOME_PROPERTIES_UNAVAILABLE;
        }
        if ("PUBLISHER_UNAVAILABLE".equals(name)) {
            return PUBLISHER_UNAVAILABLE;
        }
        if ("INVALID_PARAMS".equals(name)) {
            return INVALID_PARAMS;
        }
        if ("DEVICE_UNREACHABLE".equals(name)) {
            return DEVICE_UNREACHABLE;
        }
        return null;
    }

    @Override
    public String toString() {
        switch (value) {
            case 1:
                return "ALL_PROPERTIES_AVAILABLE";
            case 2:
                return "SOME_PROPERTIES_UNAVAILABLE";
            case 3:
                return "PUBLISHER_UNAVAILABLE";
            case 4:
                return "INVALID_PARAMS";
            case 5:
                return "DEVICE_UNREACHABLE";
            default:
                return Integer.toString(value);
        }
    }
}
