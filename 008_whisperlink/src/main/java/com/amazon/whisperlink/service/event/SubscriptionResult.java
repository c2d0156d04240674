package com.amazon.whisperlink.service.event;

import org.apache.thrift.TEnum;

/**
 * Thrift enum: how much of a subscription request was granted.
 */
public class SubscriptionResult implements TEnum {
    public static final SubscriptionResult ALL_PROPERTIES_SUBSCRIBED = new SubscriptionResult(1);
    public static final SubscriptionResult SOME_PROPERTIES_SUBSCRIBED = new SubscriptionResult(2);
    public static final SubscriptionResult NO_PROPERTIES_SUBSCRIBED = new SubscriptionResult(3);
    private final int value;

    private SubscriptionResult(int value) {
        this.value = value;
    }

    @Override // org.apache.thrift.TEnum
    public int getValue() {
        return this.value;
    }

    /**
     * Maps a wire number back to its constant; an unknown number gives null.
     */
    public static SubscriptionResult findByValue(int value) {
        switch (value) {
            case 1:
                return ALL_PROPERTIES_SUBSCRIBED;
            case 2:
                return SOME_PROPERTIES_SUBSCRIBED;
            case 3:
                return NO_PROPERTIES_SUBSCRIBED;
            default:
                return null;
        }
    }

    /**
     * Exact, case-sensitive match on the constant name; an unknown name gives null.
     */
    public static SubscriptionResult findByName(String name) {
        if ("ALL_PROPERTIES_SUBSCRIBED".equals(name)) {
            return ALL_PROPERTIES_SUBSCRIBED;
        }
        if ("SOME_PROPERTIES_SUBSCRIBED".equals(name)) {
            return SOME_PROPERTIES_SUBSCRIBED;
        }
        if ("NO_PROPERTIES_SUBSCRIBED".equals(name)) {
            return NO_PROPERTIES_SUBSCRIBED;
        }
        return null;
    }

    @Override
    public String toString() {
        switch (value) {
            case 1:
                return "ALL_PROPERTIES_SUBSCRIBED";
            case 2:
                return "SOME_PROPERTIES_SUBSCRIBED";
            case 3:
                return "NO_PROPERTIES_SUBSCRIBED";
            default:
                return Integer.toString(value);
        }
    }
}
