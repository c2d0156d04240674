package com.amazon.avod.messaging.metrics.perf;

import com.amazon.avod.perf.Extra;
import com.amazon.whisperlink.service.DeviceType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Enumeration used for extracting a key value for whisperlink device type from an Extra.
 *
 * We use this to be able to determine if an extra corresponds to a set of valid device types.
 * Additionally, this enum provides a mapping between device type key and their string forms.
 * (Can be used to retrieve human understandable values such as PlayStation3)
 */
public enum DeviceTypeExtra {
    PLAYSTATION_3("A28RQHJKHM2A2W", new Extra("PlayStation 3")),
    PLAYSTATION_4("AFOQV1TK6EU6O", new Extra("PlayStation 4")),
    SAMSUNG_TV("A1IJNVP3L4AY8B", new Extra("Samsung TV")),
    BUELLER("A2E0SNTXJVT7WK", new Extra("Bueller")),
    MONTOYA("ADVBD696BHNV5", new Extra("Montoya")),
    /**
     * The id is the decimal string of the DeviceType value, so a lookup must pass that same
     * decimal form to match this constant.
     */
    KINDLE_TABLET(String.valueOf(DeviceType.KINDLE_TABLET.getValue()), new Extra("Kindle Tablet")),
    UNSUPPORTED("", new Extra("Unsupported"));

    private String mDeviceTypeId;
    private Extra mDeviceTypeExtra;

    private DeviceTypeExtra(final String deviceTypeId, final Extra deviceTypeExtra) {
        mDeviceTypeId = deviceTypeId;
        mDeviceTypeExtra = deviceTypeExtra;
    }

    @Nonnull
    public Extra getExtra() {
        return mDeviceTypeExtra;
    }

    @Nonnull
    public String getDeviceTypeId() {
        return mDeviceTypeId;
    }

    @Nonnull
    public static DeviceTypeExtra fromDeviceTypeId(@Nullable final String deviceTypeId) {
        // Scans in declaration order and returns the first match. A null id equals no constant and
        // falls back to UNSUPPORTED.
        for (final DeviceTypeExtra deviceType : DeviceTypeExtra.values()) {
            if (deviceType.getDeviceTypeId().equals(deviceTypeId)) {
                return deviceType;
            }
        }
        return UNSUPPORTED;
    }

    @Nonnull
    public static DeviceTypeExtra fromExtra(@Nullable final Extra extra) {
        for (final DeviceTypeExtra deviceType : DeviceTypeExtra.values()) {
            // Compared by identity, so only the Extra instance held by a constant matches. A new
            // Extra with the same label, or null, yields UNSUPPORTED.
            if (deviceType.getExtra() == extra) {
                return deviceType;
            }
        }
        return UNSUPPORTED;
    }
}
