package com.amazon.whisperlink.service;

import org.apache.thrift.TEnum;

/**
 * Thrift enum: the kind of a device, stored as its number in Device.deviceType. The names match the
 * upper-cased type of the device information file.
 */
public class DeviceType implements TEnum {
    public static final DeviceType UNKNOWN = new DeviceType(0);
    public static final DeviceType HOST = new DeviceType(1);
    public static final DeviceType MOBILE = new DeviceType(2);
    public static final DeviceType KINDLE_TABLET = new DeviceType(3);
    private final int value;

    private DeviceType(int value) {
        this.value = value;
    }

    @Override // org.apache.thrift.TEnum
    public int getValue() {
        return this.value;
    }

    /**
     * Maps a wire number back to its constant; an unknown number gives null.
     */
    public static DeviceType findByValue(int value) {
        switch (value) {
            case 0:
                return UNKNOWN;
            case 1:
                return HOST;
            case 2:
                return MOBILE;
            case 3:
                return KINDLE_TABLET;
            default:
                return null;
        }
    }

    /**
     * Exact, case-sensitive match on the constant name; an unknown name gives null.
     */
    public static DeviceType findByName(String name) {
        if ("UNKNOWN".equals(name)) {
            return UNKNOWN;
        }
        if ("HOST".equals(name)) {
            return HOST;
        }
        if ("MOBILE".equals(name)) {
            return MOBILE;
        }
        if ("KINDLE_TABLET".equals(name)) {
            return KINDLE_TABLET;
        }
        return null;
    }

    @Override
    public String toString() {
        switch (value) {
            case 0:
                return "UNKNOWN";
            case 1:
                return "HOST";
            case 2:
                return "MOBILE";
            case 3:
                return "KINDLE_TABLET";
            default:
                return Integer.toString(value);
        }
    }
}
