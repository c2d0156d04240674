package com.amazon.avod.playback.smoothstream.diagnostics;

import android.content.Context;

import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.media.diagnostics.DiagnosticsController;
import com.amazon.avod.media.diagnostics.internal.DisabledDiagnosticsController;
import com.amazon.avod.media.framework.platform.DeviceConfiguration;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Creates the diagnostics controller of each smooth streaming player: a working one when the
 * diagnostics view is available by configuration, a disabled one otherwise.
 */
public class DiagnosticsControllerProvider {
    private final SmoothStreamingPlaybackConfig mConfig;
    private final Context mContext;
    private final DeviceConfiguration mDeviceConfiguration;

    public DiagnosticsControllerProvider(@Nonnull final SmoothStreamingPlaybackConfig config,
            @Nonnull final Context context, @Nonnull final DeviceConfiguration deviceConfiguration) {
        mConfig = Preconditions.checkNotNull(config, "config");
        mContext = Preconditions.checkNotNull(context, "context");
        mDeviceConfiguration = Preconditions.checkNotNull(deviceConfiguration, "deviceConfiguration");
    }

    /**
     * @param dataCollector the collector of the player the controller describes
     */
    @Nonnull
    public DiagnosticsController newController(@Nonnull final DiagnosticDataCollector dataCollector) {
        Preconditions.checkNotNull(dataCollector, "dataCollector");
        if (!mConfig.isDiagnosticsViewAvailable()) {
            return new DisabledDiagnosticsController();
        }
        return new SmoothStreamingDiagnosticsController(mContext, mDeviceConfiguration, dataCollector);
    }
}
