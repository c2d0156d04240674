package com.amazon.avod.content.downloading;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.downloading.caching.CacheDefaultQualityConfiguration;
import com.amazon.avod.content.downloading.progressive.ProgressiveDefaultQualityConfiguration;
import com.amazon.avod.content.downloading.streaming.StreamingDefaultQualityConfiguration;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingAudioQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingVideoQualityLevel;
import com.amazon.avod.content.smoothstream.quality.defaults.DefaultQualityConfiguration;
import com.amazon.avod.content.smoothstream.quality.defaults.DefaultQualityConfigurationBase;
import com.amazon.avod.media.playback.internal.config.MediaQualityConfig;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Determines which quality should be used for streams when no data is available to make an informed decision.
 */
public class DefaultContentQualityConfiguration extends DefaultQualityConfigurationBase {
    /**
     * Every session type passed to the getters needs an entry. A missing one makes get() return
     * null and the delegated call fails.
     */
    private final Map<ContentSessionType, DefaultQualityConfiguration> mDefaultConfigMap =
            Maps.newEnumMap(ContentSessionType.class);

    /**
     * Package-private so that tests can inject the per-type configurations.
     */
    @VisibleForTesting
    DefaultContentQualityConfiguration(@Nonnull final StreamingDefaultQualityConfiguration streamingConfig,
            @Nonnull final ProgressiveDefaultQualityConfiguration progressiveConfig,
            @Nonnull final CacheDefaultQualityConfiguration cachingConfig) {
        mDefaultConfigMap.put(ContentSessionType.STREAMING, streamingConfig);
        // DOWNLOAD and PROGRESSIVE_PLAYBACK share one instance, matching the single accessor type
        // the factory builds for both.
        mDefaultConfigMap.put(ContentSessionType.DOWNLOAD, progressiveConfig);
        mDefaultConfigMap.put(ContentSessionType.PROGRESSIVE_PLAYBACK, progressiveConfig);
        mDefaultConfigMap.put(ContentSessionType.CONTENT_CACHE, cachingConfig);
    }

    /**
     * Production wiring that builds each per-type configuration from the shared config singletons.
     */
    public DefaultContentQualityConfiguration() {
        this(
            new StreamingDefaultQualityConfiguration(SmoothStreamingPlaybackConfig.INSTANCE),
            new ProgressiveDefaultQualityConfiguration(MediaQualityConfig.INSTANCE),
            new CacheDefaultQualityConfiguration(MediaQualityConfig.INSTANCE));
    }

    /**
     * Returns the audio quality that should be used when no data is available to make an estimate
     *
     * @return The most conservative audio bit rate
     */
    @Nonnull
    @Override
    public SmoothStreamingAudioQualityLevel getAudioQuality(@Nonnull final ContentSessionContext sessionContext) {
        // Pure delegation: the session type alone chooses which configuration answers.
        return mDefaultConfigMap.get(sessionContext.getSessionType()).getAudioQuality(sessionContext);
    }

    /**
     * Returns the video quality that should be used when no data is available to make an estimate.
     *
     * @param sessionContext the session context.
     * @return The most conservative video bit rate.
     */
    @Nonnull
    @Override
    public SmoothStreamingVideoQualityLevel getVideoQuality(@Nonnull final ContentSessionContext sessionContext) {
        return mDefaultConfigMap.get(sessionContext.getSessionType()).getVideoQuality(sessionContext);
    }
}
