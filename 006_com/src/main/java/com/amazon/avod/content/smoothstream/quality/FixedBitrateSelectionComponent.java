package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.content.smoothstream.quality.defaults.DefaultQualityConfiguration;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Selects the session's default quality for the stream, whatever was proposed. It starts the
 * chains of streams that are fetched at one fixed quality (audio, downloads).
 */
public class FixedBitrateSelectionComponent implements StreamingBitrateSelectionComponent {
    private final DefaultQualityConfiguration mQualityConfiguration;
    private ContentSessionContext mContext;

    public FixedBitrateSelectionComponent(@Nonnull final DefaultQualityConfiguration qualityConfiguration) {
        mQualityConfiguration = Preconditions.checkNotNull(qualityConfiguration, "qualityConfiguration");
    }

    @Override
    public void initialize(@Nonnull final ContentSessionContext context) {
        mContext = Preconditions.checkNotNull(context, "context");
    }

    @Override
    public SmoothStreamingQualityLevel selectQuality(@Nonnull final StreamingBitrateSelectionState state,
            final SmoothStreamingQualityLevel proposedQualityLevel) {
        Preconditions.checkState(mContext != null, "initialize must be called first");
        return mQualityConfiguration.getDefaultQualityLevel(mContext, state.getStream());
    }
}
