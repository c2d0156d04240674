package com.amazon.avod.media;

import com.amazon.avod.media.playback.internal.config.MediaQualityConfig;
import com.google.common.annotations.VisibleForTesting;

/**
 * A utility class that could be used to estimate streaming bitrate consumption for a given video (profile).
 */
public class MediaConsumptionEstimator {
    /**
     * The shared instance is created on first call through the holder class and is bound to
     * MediaQualityConfig.INSTANCE.
     */
    public static MediaConsumptionEstimator getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final MediaConsumptionEstimator INSTANCE = new MediaConsumptionEstimator( MediaQualityConfig.INSTANCE);
    }

    private final MediaQualityConfig mMediaConfig;

    @VisibleForTesting
    MediaConsumptionEstimator(final MediaQualityConfig mediaConfig) {
        mMediaConfig = mediaConfig;
    }

    /**
     * Returns the estimated bitrate usage for streaming a video.
     * @param qualityOption the media quality option
     * @param isHD Whether the video quality is HD.
     * @return Estimated bitrate usage in bits/second.
     */
    public long getEstimatedStreamingBitrate(final MediaQuality qualityOption,
            final boolean isHD) {
        // HD and SD video rates come from separate config entries; audio is added the same way for
        // both.
        final long videoBitrate = isHD ? mMediaConfig.getVideoHDStreamingBitrate(qualityOption)
                : mMediaConfig.getVideoSDStreamingBitrate(qualityOption);
        final long totalBitrate =
                videoBitrate + mMediaConfig.getAudioDownloadBitrate(qualityOption);
        // Overhead is added on top of the raw sum, total × (1 + factor), and the cast truncates.
        // E.g. 2,000,000 bps with a factor of 0.1 gives 2,200,000.
        return (long) (totalBitrate + totalBitrate
                * mMediaConfig.getDataConsumptionOverheadFactor());
    }
}
