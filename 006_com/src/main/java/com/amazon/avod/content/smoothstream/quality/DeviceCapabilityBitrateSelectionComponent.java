package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingVideoQualityLevel;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Keeps the video quality within the resolutions and bitrates the device is configured to play.
 */
public class DeviceCapabilityBitrateSelectionComponent implements StreamingBitrateSelectionComponent {
    private final QualityLevelClamperFactory mClamperFactory;
    private QualityLevelClamper mClamper;

    public DeviceCapabilityBitrateSelectionComponent(@Nonnull final QualityLevelClamperFactory clamperFactory) {
        mClamperFactory = Preconditions.checkNotNull(clamperFactory, "clamperFactory");
    }

    @Override
    public void initialize(@Nonnull final ContentSessionContext context) {
        mClamper = mClamperFactory.newQualityLevelClamper(context.getManifest());
    }

    @Override
    public SmoothStreamingQualityLevel selectQuality(@Nonnull final StreamingBitrateSelectionState state,
            final SmoothStreamingQualityLevel proposedQualityLevel) {
        Preconditions.checkArgument(state.getStream().isVideo(), "Only video streams are supported.");
        Preconditions.checkState(mClamper != null, "initialize must be called first");
        return mClamper.clampQualityLevel((SmoothStreamingVideoQualityLevel) proposedQualityLevel);
    }
}
