package com.amazon.avod.content.downloading.caching;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingAudioQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingVideoQualityLevel;
import com.amazon.avod.content.smoothstream.quality.defaults.DefaultQualityConfigurationBase;
import com.amazon.avod.media.playback.internal.config.MediaQualityConfig;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Cached content is fetched at one quality: the best within the caching bitrate configured for
 * the session's media quality, HD or SD as the title is.
 */
public class CacheDefaultQualityConfiguration extends DefaultQualityConfigurationBase {
    private final MediaQualityConfig mMediaQualityConfig;

    public CacheDefaultQualityConfiguration(@Nonnull final MediaQualityConfig mediaQualityConfig) {
        mMediaQualityConfig = Preconditions.checkNotNull(mediaQualityConfig, "mediaQualityConfig");
    }

    @Override
    @Nonnull
    public SmoothStreamingAudioQualityLevel getAudioQuality(@Nonnull final ContentSessionContext sessionContext) {
        return getAudioQualityWithin(sessionContext, mMediaQualityConfig.getAudioCachingBitrate(sessionContext.getMediaQuality()));
    }

    @Override
    @Nonnull
    public SmoothStreamingVideoQualityLevel getVideoQuality(@Nonnull final ContentSessionContext sessionContext) {
        final int bitrate = isHdTitle(sessionContext)
                ? mMediaQualityConfig.getVideoHDCachingBitrate(sessionContext.getMediaQuality())
                : mMediaQualityConfig.getVideoSDCachingBitrate(sessionContext.getMediaQuality());
        return getVideoQualityWithin(sessionContext, bitrate);
    }
}
