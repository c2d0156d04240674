package com.amazon.whisperlink.service;

import org.apache.thrift.TEnum;

/**
 * Thrift enum used as a bit field in Description.flags. REQUIRE_DEVICE marks a service that is
 * reached through the device it runs on.
 */
public class Flags implements TEnum {
    public static final Flags REQUIRE_DEVICE = new Flags(1);
    private final int value;

    private Flags(int value) {
        this.value = value;
    }

    @Override // org.apache.thrift.TEnum
    public int getValue() {
        return this.value;
    }

    /**
     * Maps a wire number back to its constant; an unknown number gives null.
     */
    public static Flags findByValue(int value) {
        switch (value) {
            case 1:
                return REQUIRE_DEVICE;
            default:
                return null;
        }
    }

    /**
     * Exact, case-sensitive match on the constant name; an unknown name gives null.
     */
    public static Flags findByName(String name) {
        if ("REQUIRE_DEVICE".equals(name)) {
            return REQUIRE_DEVICE;
        }
        return null;
    }

    @Override
    public String toString() {
        switch (value) {
            case 1:
                return "REQUIRE_DEVICE";
            default:
                return Integer.toString(value);
        }
    }
}
