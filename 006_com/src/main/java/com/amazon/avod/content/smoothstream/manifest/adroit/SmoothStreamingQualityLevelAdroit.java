package com.amazon.avod.content.smoothstream.manifest.adroit;

import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.playback.smoothstream.QualityLevel;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Implementation of {@link SmoothStreamingQualityLevel} backed by an Adroit {@link QualityLevel}.
 */
public class SmoothStreamingQualityLevelAdroit implements SmoothStreamingQualityLevel {
    private final QualityLevel mQualityLevel;
    private final int mIndex;

    /**
     * @param qualityLevel The "wrapped" {@link QualityLevel}.
     * @param index The position of the level in its stream, in manifest order.
     */
    public SmoothStreamingQualityLevelAdroit(@Nonnull final QualityLevel qualityLevel, final int index) {
        mQualityLevel = Preconditions.checkNotNull(qualityLevel, "qualityLevel");
        mIndex = index;
    }

    @Override
    public int getBitrate() {
        return mQualityLevel.getBitrate();
    }

    @Override
    public String getFourCC() {
        return mQualityLevel.getFourCC();
    }

    @Override
    @Nullable
    public String getCodecPrivateData() {
        return mQualityLevel.getCodecPrivateData();
    }

    /**
     * @return The position of the level in its stream, in manifest order.
     */
    public int getIndex() {
        return mIndex;
    }

    @Override
    public String toString() {
        return String.format("%s@%d", getFourCC(), getBitrate());
    }
}
