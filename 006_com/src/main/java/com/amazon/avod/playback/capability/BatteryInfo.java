package com.amazon.avod.playback.capability;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * The battery's state at one moment.
 */
@Immutable
public class BatteryInfo {
    /** The battery's health. */
    public enum Health {
        UNKNOWN, GOOD, OVERHEAT, DEAD, OVER_VOLTAGE, UNSPECIFIED_FAILURE, COLD
    }

    /** What powers the device. */
    public enum PowerSource {
        BATTERY, AC, USB, WIRELESS, UNKNOWN
    }

    /** Whether the battery charges. */
    public enum Status {
        UNKNOWN, CHARGING, DISCHARGING, NOT_CHARGING, FULL
    }

    private final Health mHealth;
    private final PowerSource mPowerSource;
    private final Status mStatus;
    private final int mLevel;
    private final float mTemperature;
    private final int mVoltage;

    /**
     * @param level the charge in percent, -1 if unknown
     * @param temperature the temperature in degrees Celsius
     * @param voltage the voltage in millivolts
     */
    public BatteryInfo(@Nonnull final Health health, @Nonnull final PowerSource powerSource, @Nonnull final Status status,
            final int level, final float temperature, final int voltage) {
        mHealth = Preconditions.checkNotNull(health, "health");
        mPowerSource = Preconditions.checkNotNull(powerSource, "powerSource");
        mStatus = Preconditions.checkNotNull(status, "status");
        mLevel = level;
        mTemperature = temperature;
        mVoltage = voltage;
    }

    @Nonnull
    public Health getHealth() {
        return mHealth;
    }

    @Nonnull
    public PowerSource getPowerSource() {
        return mPowerSource;
    }

    @Nonnull
    public Status getStatus() {
        return mStatus;
    }

    /** @return the charge in percent, -1 if unknown */
    public int getLevel() {
        return mLevel;
    }

    /** @return the temperature in degrees Celsius */
    public float getTemperature() {
        return mTemperature;
    }

    /** @return the voltage in millivolts */
    public int getVoltage() {
        return mVoltage;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("level", mLevel).add("status", mStatus)
                .add("source", mPowerSource).add("health", mHealth).toString();
    }
}
