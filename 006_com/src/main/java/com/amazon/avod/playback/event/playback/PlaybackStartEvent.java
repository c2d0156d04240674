package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.capability.DeviceCapability;
import com.amazon.avod.playback.event.PlaybackEvent;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Posted once when playback first starts.
 */
public class PlaybackStartEvent extends PlaybackEvent {
    private final DeviceCapability mDeviceCapability;

    /**
     * @param startTime the content time playback started at
     * @param deviceCapability what the device playing is capable of
     */
    public PlaybackStartEvent(@Nonnull final TimeSpan startTime, @Nullable final DeviceCapability deviceCapability) {
        super(startTime);
        mDeviceCapability = deviceCapability;
    }

    @Nullable
    public DeviceCapability getDeviceCapability() {
        return mDeviceCapability;
    }
}
