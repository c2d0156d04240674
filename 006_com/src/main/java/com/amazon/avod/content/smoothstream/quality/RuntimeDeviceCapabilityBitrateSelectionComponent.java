/*
 * Picks a bitrate cap from the device's hardware profile and applies it to each video quality
 * level chosen for playback. initialize asks the resolver for the highest sustainable bitrate and
 * raises it to at least the configured minimum. For sessions that are not streaming on low-end
 * devices, it replaces that value with the low-end starting bitrate. It then builds a clamper from
 * the manifest and that cap. selectQuality passes each requested level through the clamper, so
 * initialize must run first.
 */
package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.config.SmoothStreamingDeviceCapabilityConfig;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingVideoQualityLevel;
import com.amazon.avod.content.smoothstream.quality.capability.RuntimeDeviceCapabilityBasedBitrateResolver;
import com.amazon.avod.playback.capability.DeviceCapability;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

/**
 * This bitrate selection component determines a bitrate cap value based on a device's raw capabilities.
 */
public class RuntimeDeviceCapabilityBitrateSelectionComponent implements StreamingBitrateSelectionComponent {

    /**
     * Injected so tests can build the component with their own collaborators.
     */
    private final QualityLevelClamperFactory mClamperFactory;
    private final DeviceCapability mDeviceCapability;
    private final RuntimeDeviceCapabilityBasedBitrateResolver mBitrateResolver;

    /**
     * Stays null until initialize runs, so calling selectQuality earlier fails when it
     * dereferences the clamper.
     */
    private QualityLevelClamper mClamper;

    public RuntimeDeviceCapabilityBitrateSelectionComponent(final QualityLevelClamperFactory clamperFactory,
                                                            final DeviceCapability deviceCapability) {
        // Production path that reads thresholds and bitrates from the shared device capability
        // config singleton.
        this(clamperFactory, deviceCapability, new RuntimeDeviceCapabilityBasedBitrateResolver(SmoothStreamingDeviceCapabilityConfig.INSTANCE));
    }

    @VisibleForTesting
    RuntimeDeviceCapabilityBitrateSelectionComponent(
            final QualityLevelClamperFactory clamperFactory,
            final DeviceCapability deviceCapability,
            final RuntimeDeviceCapabilityBasedBitrateResolver bitrateResolver) {
        mClamperFactory = clamperFactory;
        mBitrateResolver = bitrateResolver;
        mDeviceCapability = deviceCapability;
    }

    @Override
    public void initialize(final ContentSessionContext context) {
        int highestSustainedBitrate;
        try {
            highestSustainedBitrate = mBitrateResolver.getHighestSustainableBitrate(mDeviceCapability);
            final int minRequiredBitrate = mBitrateResolver.getLowestPlaybackBitrate();
            DLog.logf("Calculated highest sustainable bitrate: %d", highestSustainedBitrate);
            DLog.logf("Minimum required bitrate: %d", minRequiredBitrate);
            DLog.logf("Device info: %s", mDeviceCapability.toString());

            // Raises a cap that is too low to the minimum: for example, a cap of 1200 with a
            // minimum of 1500 becomes 1500.
            if (highestSustainedBitrate < minRequiredBitrate) {
                DLog.errorf("The device is capable of a sustained playback at %d bitrate but the minimum bitrate is specified as %d.",
                        highestSustainedBitrate, minRequiredBitrate);
                DLog.errorf("Using the minimum playback bitrate of %d", minRequiredBitrate);
                highestSustainedBitrate = minRequiredBitrate;
            }

            // Non-streaming sessions on low end devices start at the configured low end bitrate.
            if (context.getSessionType() != ContentSessionType.STREAMING) {
                // isLowEndDevice recomputes the resolver's raw cap, so the check ignores the raise
                // to the minimum above.
                final boolean isLowEndDevice = mBitrateResolver.isLowEndDevice(mDeviceCapability);

                if (isLowEndDevice) {
                    // This overwrites the cap rather than bounding it, so the result can be above
                    // or below the value computed earlier.
                    highestSustainedBitrate = mBitrateResolver.getLowEndDeviceStartingBitrate();
                    DLog.logf("The device is a low end device, its starting bitrate: %d", highestSustainedBitrate);
                }
            }
        } catch (final ContentException e) {
            // A failure in either resolver call, including the low-end check, drops any value
            // computed earlier and leaves playback uncapped.
            highestSustainedBitrate = Integer.MAX_VALUE; // Don't cap at all
            DLog.exception(e, "Failed to calculate the bitrate cap. No cap will be applied.");
        }

        mClamper = mClamperFactory.newDeviceCapabilityBasedQualityLevelClamper(
                context.getManifest(),
                highestSustainedBitrate);
    }

    @Override
    public SmoothStreamingQualityLevel selectQuality(final StreamingBitrateSelectionState audioVideoState,
            final SmoothStreamingQualityLevel qualityLevel) {
        // The cast below depends on this check, because only video streams carry video quality
        // levels.
        Preconditions.checkArgument(audioVideoState.getStream().isVideo(), "Only video streams are supported for now.");
        return mClamper.clampQualityLevel((SmoothStreamingVideoQualityLevel) qualityLevel);
    }
}
