package com.amazon.avod.content.smoothstream.manifest.adroit;

import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingAudioQualityLevel;
import com.amazon.avod.playback.smoothstream.AudioQualityLevel;

import javax.annotation.Nonnull;

/**
 * Implementation of {@link SmoothStreamingAudioQualityLevel} backed by an Adroit {@link AudioQualityLevel}.
 */
public class SmoothStreamingAudioQualityLevelAdroit extends SmoothStreamingQualityLevelAdroit
        implements SmoothStreamingAudioQualityLevel {
    private final AudioQualityLevel mAudioQualityLevel;

    public SmoothStreamingAudioQualityLevelAdroit(@Nonnull final AudioQualityLevel qualityLevel, final int index) {
        super(qualityLevel, index);
        mAudioQualityLevel = qualityLevel;
    }

    @Override
    public int getSampleRate() {
        return mAudioQualityLevel.getSamplingRate();
    }

    @Override
    public int getNumChannels() {
        return mAudioQualityLevel.getChannels();
    }
}
