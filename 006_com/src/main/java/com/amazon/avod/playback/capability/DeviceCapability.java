package com.amazon.avod.playback.capability;

import com.google.common.base.MoreObjects;

import javax.annotation.concurrent.Immutable;

/**
 * What the device's processor offers for playback: its cores and their frequency, whether it has
 * the NEON instructions software decoders rely on, and whether decoding is done in hardware.
 */
@Immutable
public class DeviceCapability {
    private final int mNumberOfCores;
    private final int mCoreFrequency;
    private final boolean mNeonSupport;
    private final boolean mHardwareAcceleration;

    /**
     * @param numberOfCores the number of processor cores
     * @param coreFrequency the highest core frequency in MHz, 0 if unknown
     * @param neonSupport whether the processor has NEON instructions
     * @param hardwareAcceleration whether video is decoded in hardware
     */
    public DeviceCapability(final int numberOfCores, final int coreFrequency, final boolean neonSupport,
            final boolean hardwareAcceleration) {
        mNumberOfCores = numberOfCores;
        mCoreFrequency = coreFrequency;
        mNeonSupport = neonSupport;
        mHardwareAcceleration = hardwareAcceleration;
    }

    public int getNumberOfCores() {
        return mNumberOfCores;
    }

    /**
     * @return the highest core frequency in MHz, 0 if unknown
     */
    public int getCoreFrequency() {
        return mCoreFrequency;
    }

    public boolean getNeonSupport() {
        return mNeonSupport;
    }

    public boolean getHardwareAcceleration() {
        return mHardwareAcceleration;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("cores", mNumberOfCores)
                .add("frequencyMHz", mCoreFrequency)
                .add("neon", mNeonSupport)
                .add("hardwareAcceleration", mHardwareAcceleration)
                .toString();
    }
}
