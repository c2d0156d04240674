package com.amazon.avod.content.downloading.progressive;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingAudioQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingVideoQualityLevel;
import com.amazon.avod.content.smoothstream.quality.defaults.DefaultQualityConfigurationBase;
import com.amazon.avod.media.playback.internal.config.MediaQualityConfig;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Downloads (and playback of downloads) are fetched at one quality: the best within the download
 * bitrate configured for the media quality the user chose, HD or SD as the title is.
 */
public class ProgressiveDefaultQualityConfiguration extends DefaultQualityConfigurationBase {
    private final MediaQualityConfig mMediaQualityConfig;

    public ProgressiveDefaultQualityConfiguration(@Nonnull final MediaQualityConfig mediaQualityConfig) {
        mMediaQualityConfig = Preconditions.checkNotNull(mediaQualityConfig, "mediaQualityConfig");
    }

    @Override
    @Nonnull
    public SmoothStreamingAudioQualityLevel getAudioQuality(@Nonnull final ContentSessionContext sessionContext) {
        return getAudioQualityWithin(sessionContext, mMediaQualityConfig.getAudioDownloadBitrate(sessionContext.getMediaQuality()));
    }

    @Override
    @Nonnull
    public SmoothStreamingVideoQualityLevel getVideoQuality(@Nonnull final ContentSessionContext sessionContext) {
        final int bitrate = isHdTitle(sessionContext)
                ? mMediaQualityConfig.getVideoHDDownloadBitrate(sessionContext.getMediaQuality())
                : mMediaQualityConfig.getVideoSDDownloadBitrate(sessionContext.getMediaQuality());
        return getVideoQualityWithin(sessionContext, bitrate);
    }
}
