package com.amazon.avod.content.smoothstream.manifest.adroit;

import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingVideoQualityLevel;
import com.amazon.avod.playback.smoothstream.VideoQualityLevel;

import javax.annotation.Nonnull;

/**
 * Implementation of {@link SmoothStreamingVideoQualityLevel} backed by an Adroit {@link VideoQualityLevel}.
 */
public class SmoothStreamingVideoQualityLevelAdroit extends SmoothStreamingQualityLevelAdroit
        implements SmoothStreamingVideoQualityLevel {
    private final VideoQualityLevel mVideoQualityLevel;

    public SmoothStreamingVideoQualityLevelAdroit(@Nonnull final VideoQualityLevel qualityLevel, final int index) {
        super(qualityLevel, index);
        mVideoQualityLevel = qualityLevel;
    }

    @Override
    public int getMaxWidth() {
        return mVideoQualityLevel.getMaxWidth();
    }

    @Override
    public int getMaxHeight() {
        return mVideoQualityLevel.getMaxHeight();
    }

    @Override
    public String toString() {
        return String.format("%s@%d(%dx%d)", getFourCC(), getBitrate(), getMaxWidth(), getMaxHeight());
    }
}
