package com.amazon.avod.content.smoothstream.quality.capability;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.config.SmoothStreamingDeviceCapabilityConfig;
import com.amazon.avod.playback.capability.DeviceCapability;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.Range;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * This class provides the bitrate cap value based on the device capability. The server config provides the thresholds used to determine
 * the device capability and configuration. If the device is not hardware accelerated and does not support Neon, the bitrate should be always the lowest
 * value to ensure smooth playback.
 */
public class RuntimeDeviceCapabilityBasedBitrateResolver {

    /**
     * Returned for devices with hardware acceleration or more than two cores, meaning no cap.
     */
    public static final int MAX_BITRATE_CAP = Integer.MAX_VALUE;

    /**
     * Rejects caps below 1000, which includes any configured bitrate under 1000 that gets
     * selected.
     */
    private static final Range<Integer> VALID_BITRATE_RANGE = new Range<Integer>(1000, Integer.MAX_VALUE);
    /**
     * Threshold bounds in MHz.
     */
    private static final Range<Integer> VALID_CORE_FREQUENCY_RANGE = new Range<Integer>(300, 20000);
    private final SmoothStreamingDeviceCapabilityConfig mDeviceCapabilityConfig;

    public RuntimeDeviceCapabilityBasedBitrateResolver(final SmoothStreamingDeviceCapabilityConfig deviceCapabilityConfig) {
        Preconditions.checkArgument(deviceCapabilityConfig != null);
        mDeviceCapabilityConfig = deviceCapabilityConfig;
    }

    /**
     * Get the highest bitrate that can be played on the device depending on the device capability.
     *
     * @param deviceCapability
     *            cannot be null
     * @return The highest playable bitrate value.
     * @throws ContentException
     *             if any of the configuration values is invalid
     */
    public int getHighestSustainableBitrate(@Nonnull final DeviceCapability deviceCapability) throws ContentException {
        Preconditions.checkArgument(deviceCapability != null);

        int bitrateCapValue = MAX_BITRATE_CAP;

        int minPlaybackBitrate = mDeviceCapabilityConfig.getLowestPlaybackBitrate();
        int singleCoreFreqThresholdMHz = mDeviceCapabilityConfig.getSingleCoreNominalFrequencyThresholdInMHz();
        int dualCoreFreqThresholdMHz = mDeviceCapabilityConfig.getDualCoreNominalFrequencyThresholdInMHz();

        int singleCoreHighBitrate = mDeviceCapabilityConfig.getSingleCoreHighBitrate();
        int dualCoreHighBitrate = mDeviceCapabilityConfig.getDualCoreHighBitrate();
        int singleCoreLowBitrate = mDeviceCapabilityConfig.getSingleCoreLowBitrate();
        int dualCoreLowBitrate = mDeviceCapabilityConfig.getDualCoreLowBitrate();

        //Check if a valid threshold is specified in the config from the server
        if (!VALID_CORE_FREQUENCY_RANGE.contains(singleCoreFreqThresholdMHz)) {
            final ContentException ce =
                    new ContentException(String.format("Invalid single core frequency threshold is specified in the server config %d",
                            singleCoreFreqThresholdMHz));
            DLog.exception(ce);
            throw ce;
        }

        if (!VALID_CORE_FREQUENCY_RANGE.contains(dualCoreFreqThresholdMHz)) {
            final ContentException ce =
                    new ContentException(String.format("Invalid dual core frequency threshold is specified in the server config %d",
                            dualCoreFreqThresholdMHz));
            DLog.exception(ce);
            throw ce;
        }

        // For debugging purposes
        DLog.devf("Device capabilities returned: %s", deviceCapability.toString());
        DLog.devf("Single core frequency threshold value: %d", singleCoreFreqThresholdMHz);
        DLog.devf("Dual core frequency threshold value: %d", dualCoreFreqThresholdMHz);
        DLog.devf("Single core low bitrate: %d, high bitrate: %d", singleCoreLowBitrate, singleCoreHighBitrate);
        DLog.devf("Dual core low bitrate: %d, high bitrate: %d", dualCoreLowBitrate, dualCoreHighBitrate);

        // A core count of zero or less also enters the capped branch below and gets the dual-core
        // values.
        final int numberOfCores = deviceCapability.getNumberOfCores();

        // Only devices without hardware acceleration and with at most two cores get a cap.
        if (!deviceCapability.getHardwareAcceleration() && numberOfCores <= 2) {
            // If device does not support Neon, use the minimum sustainable playback bitrate
            if (!deviceCapability.getNeonSupport()) {
                bitrateCapValue = minPlaybackBitrate;
            } else {
                int coreFrequency = deviceCapability.getCoreFrequency();

                // Any count other than 1 that reaches here (2, 0 or negative) uses the dual-core
                // thresholds.
                if (numberOfCores == 1) {
                    //Single core device bitrate cap based on the frequency
                    if (coreFrequency >= singleCoreFreqThresholdMHz) {
                        bitrateCapValue = singleCoreHighBitrate;
                    } else {
                        bitrateCapValue = singleCoreLowBitrate;
                    }
                } else {
                    // Two core devices bitrate cap based on the frequency
                    if (coreFrequency >= dualCoreFreqThresholdMHz) {
                        bitrateCapValue = dualCoreHighBitrate;
                    } else {
                        bitrateCapValue = dualCoreLowBitrate;
                    }
                }
            }
        }

        // Only the chosen value is validated; the unused configured bitrates are never checked.
        if (!VALID_BITRATE_RANGE.contains(bitrateCapValue)) {
            final ContentException ce =
                    new ContentException(String.format("Invalid bitrate is specified in the server config %d",
                            bitrateCapValue));
            DLog.exception(ce);
            throw ce;
        }

        DLog.logf("The calculated bitrate cap value is %d", bitrateCapValue);
        return bitrateCapValue;
    }

    /**
     * Get the configured lowest playable bitrate.
     * @return The lowest playable bitrate value.
     */
    public int getLowestPlaybackBitrate() {
        // Returned as configured, without the range validation applied in
        // getHighestSustainableBitrate().
        return mDeviceCapabilityConfig.getLowestPlaybackBitrate();
    }

    /**
     * Get the low end device bitrate value to start playback with.
     * @return The starting bitrate value for low end devices.
     */
    public int getLowEndDeviceStartingBitrate() {
        // Returned as configured, without range validation.
        return mDeviceCapabilityConfig.getLowEndDeviceStartingBitrate();
    }

    /**
     * Return {@code true} if the device has the capability to only sustain single core low end playback with the highest sustainable bitrate. Essentially,
     * if the device can play the high quality streams, it is not a low end device.
     *
     * @param deviceCapability
     *            The device capability instance.
     * @return {@code true} if the device can support only single core low end playback.
     * @throws ContentException
     *             if the bitrate cap cannot be calculated from the configuration.
     */
    public boolean isLowEndDevice(@Nonnull  final DeviceCapability deviceCapability) throws ContentException {
        // This runs the full calculation and validation again, so it throws whenever
        // getHighestSustainableBitrate() would.
        final int highestSustainableBitrate = getHighestSustainableBitrate(deviceCapability);
        // Uncapped devices return MAX_BITRATE_CAP and so are not low end here. With lowest
        // playback 1000 and single-core low 1500, a non-Neon device (cap 1000) is low end.
        return highestSustainableBitrate <= mDeviceCapabilityConfig.getSingleCoreLowBitrate();
    }
}
