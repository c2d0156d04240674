package com.amazon.avod.content.downloading.streaming;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingAudioQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingVideoQualityLevel;
import com.amazon.avod.content.smoothstream.quality.defaults.DefaultQualityConfigurationBase;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Streaming starts with an empty buffer, so its video starts at the best quality within the
 * configured bitrate for an empty buffer, and its audio at the best within the configured audio
 * bitrate.
 */
public class StreamingDefaultQualityConfiguration extends DefaultQualityConfigurationBase {
    private final SmoothStreamingPlaybackConfig mPlaybackConfig;

    public StreamingDefaultQualityConfiguration(@Nonnull final SmoothStreamingPlaybackConfig playbackConfig) {
        mPlaybackConfig = Preconditions.checkNotNull(playbackConfig, "playbackConfig");
    }

    @Override
    @Nonnull
    public SmoothStreamingAudioQualityLevel getAudioQuality(@Nonnull final ContentSessionContext sessionContext) {
        return getAudioQualityWithin(sessionContext, mPlaybackConfig.getAudioBitrate());
    }

    @Override
    @Nonnull
    public SmoothStreamingVideoQualityLevel getVideoQuality(@Nonnull final ContentSessionContext sessionContext) {
        return getVideoQualityWithin(sessionContext, mPlaybackConfig.getMaxVideoBitrateWhenBufferEmpty());
    }
}
