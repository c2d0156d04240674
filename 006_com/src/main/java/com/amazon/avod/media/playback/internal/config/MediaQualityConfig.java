package com.amazon.avod.media.playback.internal.config;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.google.common.collect.ImmutableMap;

/**
 * Configuration class for default values specific to media quality.
 */
public class MediaQualityConfig extends MediaConfigBase {
    
    /**
     * Evaluates to 600,000. The SD defaults are shared by the streaming, download and caching maps
     * below, so changing one constant changes all three.
     */
    private static final int VIDEO_SD_LOW_BITRATE_DEFAULT = 300 * 2000;
    /**
     * Evaluates to 1,350,000.
     */
    private static final int VIDEO_SD_MEDIUM_BITRATE_DEFAULT = 450 * 3000;
    /**
     * Evaluates to 2,000,000, so the SD defaults rise from LOW to MEDIUM to HIGH.
     */
    private static final int VIDEO_SD_HIGH_BITRATE_DEFAULT = 1000 * 2000;
    
    /**
     * Evaluates to 600,000, the same as the SD low default.
     */
    private static final int VIDEO_HD_LOW_BITRATE_DEFAULT = 300 * 2000;
    /**
     * Evaluates to 2,500,000.
     */
    private static final int VIDEO_HD_MEDIUM_BITRATE_DEFAULT = 1250 * 2000;
    /**
     * Evaluates to 4,000,000.
     */
    private static final int VIDEO_HD_HIGH_BITRATE_DEFAULT = 2000 * 2000;

    /**
     * Evaluates to 128,000. It is used for every quality in both audio maps, so audio defaults do
     * not differ by quality unless configured.
     */
    private static final int AUDIO_BITRATE_DEFAULT = 128 * 1000;
    
    /**
     * All defaults above are compile-time constants, so they are already set when this instance's
     * field initializers run during class initialization. A non-constant static declared below
     * this line would still read as zero or null at that point.
     */
    public static final MediaQualityConfig INSTANCE = new MediaQualityConfig();
    
    /**
     * Defaults are 2200 bytes per video fragment request and 1650 per audio one.
     */
    private final ConfigurationValue<Integer> mVideoFragmentOverheadBytes = newIntConfigValue("playback_videoFragmentOverhead", 2200);
    private final ConfigurationValue<Integer> mAudioFragmentOverheadBytes = newIntConfigValue("playback_audioFragmentOverhead", 1650);
    /**
     * Default of 50 megabytes added for each downloaded video.
     */
    private final ConfigurationValue<Integer> mDiskSpaceOverheadMegs = newIntConfigValue("playback_diskSpaceOverheadMegs", 50);   
    /**
     * With 0.10, a 2,500,000 audio/video bitrate is counted as 2,750,000 of expected traffic.
     */
    private final ConfigurationValue<Float> mDataConsumptionOverheadFactor = newFloatConfigValue("DataConsumptionOverheadFactor", 0.10f);
    
    /**
     * Every map here has LOW, MEDIUM and HIGH entries, so getBitrate always finds LOW when it
     * falls back. Guava's builder rejects duplicate keys and null values at build(), which would
     * fail construction of INSTANCE.
     */
    private final ImmutableMap<MediaQuality, ConfigurationValue<Integer>> mStreamingSDVideoBitrates =
            ImmutableMap.<MediaQuality, ConfigurationValue<Integer>>builder()
             .put(MediaQuality.LOW, newIntConfigValue("playback_cappedSDStreamingLowVideoBitrate", VIDEO_SD_LOW_BITRATE_DEFAULT))
             .put(MediaQuality.MEDIUM, newIntConfigValue("playback_cappedSDStreamingMediumVideoBitrate", VIDEO_SD_MEDIUM_BITRATE_DEFAULT))
             .put(MediaQuality.HIGH, newIntConfigValue("playback_cappedSDStreamingHighVideoBitrate", VIDEO_SD_HIGH_BITRATE_DEFAULT))
             .build();

    private final ImmutableMap<MediaQuality, ConfigurationValue<Integer>> mStreamingHDVideoBitrates =
            ImmutableMap.<MediaQuality, ConfigurationValue<Integer>>builder()
              .put(MediaQuality.LOW, newIntConfigValue("playback_cappedHDStreamingLowVideoBitrate", VIDEO_HD_LOW_BITRATE_DEFAULT))
              .put(MediaQuality.MEDIUM, newIntConfigValue("playback_cappedHDStreamingMediumVideoBitrate", VIDEO_HD_MEDIUM_BITRATE_DEFAULT))
              .put(MediaQuality.HIGH, newIntConfigValue("playback_cappedHDStreamingHighVideoBitrate", VIDEO_HD_HIGH_BITRATE_DEFAULT))
              .build();

    private final ImmutableMap<MediaQuality, ConfigurationValue<Integer>> mDownloadSDVideoBitrates =
            ImmutableMap.<MediaQuality, ConfigurationValue<Integer>>builder()
              .put(MediaQuality.LOW, newIntConfigValue("playback_SDDownloadLowVideoBitrate", VIDEO_SD_LOW_BITRATE_DEFAULT))
              .put(MediaQuality.MEDIUM, newIntConfigValue("playback_SDDownloadMediumVideoBitrate", VIDEO_SD_MEDIUM_BITRATE_DEFAULT))
              .put(MediaQuality.HIGH, newIntConfigValue("playback_SDDownloadHighVideoBitrate", VIDEO_SD_HIGH_BITRATE_DEFAULT))
              .build();
    
    private final ImmutableMap<MediaQuality, ConfigurationValue<Integer>> mDownloadHDVideoBitrates =
            ImmutableMap.<MediaQuality, ConfigurationValue<Integer>>builder()
              .put(MediaQuality.LOW, newIntConfigValue("playback_HDDownloadLowVideoBitrate", VIDEO_HD_LOW_BITRATE_DEFAULT))
              .put(MediaQuality.MEDIUM, newIntConfigValue("playback_HDDownloadMediumVideoBitrate", VIDEO_HD_MEDIUM_BITRATE_DEFAULT))
              .put(MediaQuality.HIGH, newIntConfigValue("playback_HDDownloadHighVideoBitrate", VIDEO_HD_HIGH_BITRATE_DEFAULT))
              .build();

    /**
     * The three audio keys share one default but can be configured independently.
     */
    private final ImmutableMap<MediaQuality, ConfigurationValue<Integer>> mDownloadAudioBitrates =
            ImmutableMap.<MediaQuality, ConfigurationValue<Integer>>builder()
              .put(MediaQuality.LOW, newIntConfigValue("playback_downloadLowAudioBitrate", AUDIO_BITRATE_DEFAULT))
              .put(MediaQuality.MEDIUM, newIntConfigValue("playback_downloadMediumAudioBitrate", AUDIO_BITRATE_DEFAULT))
              .put(MediaQuality.HIGH, newIntConfigValue("playback_downloadHighAudioBitrate", AUDIO_BITRATE_DEFAULT))
              .build();
    
    private final ImmutableMap<MediaQuality, ConfigurationValue<Integer>> mCachingSDVideoBitrates =
            ImmutableMap.<MediaQuality, ConfigurationValue<Integer>>builder()
              .put(MediaQuality.LOW, newIntConfigValue("playback_SDCachingLowVideoBitrate", VIDEO_SD_LOW_BITRATE_DEFAULT))
              .put(MediaQuality.MEDIUM, newIntConfigValue("playback_SDCachingMediumVideoBitrate", VIDEO_SD_MEDIUM_BITRATE_DEFAULT))
              .put(MediaQuality.HIGH, newIntConfigValue("playback_SDCachingHighVideoBitrate", VIDEO_SD_HIGH_BITRATE_DEFAULT))
              .build();
    
    private final ImmutableMap<MediaQuality, ConfigurationValue<Integer>> mCachingHDVideoBitrates =
            ImmutableMap.<MediaQuality, ConfigurationValue<Integer>>builder()
              .put(MediaQuality.LOW, newIntConfigValue("playback_HDCachingLowVideoBitrate", VIDEO_HD_LOW_BITRATE_DEFAULT))
              .put(MediaQuality.MEDIUM, newIntConfigValue("playback_HDCachingMediumVideoBitrate", VIDEO_HD_MEDIUM_BITRATE_DEFAULT))
              .put(MediaQuality.HIGH, newIntConfigValue("playback_HDCachingHighVideoBitrate", VIDEO_HD_HIGH_BITRATE_DEFAULT))
              .build();

    private final ImmutableMap<MediaQuality, ConfigurationValue<Integer>> mCachingAudioBitrates =
            ImmutableMap.<MediaQuality, ConfigurationValue<Integer>>builder()
              .put(MediaQuality.LOW, newIntConfigValue("playback_cachingLowAudioBitrate", AUDIO_BITRATE_DEFAULT))
              .put(MediaQuality.MEDIUM, newIntConfigValue("playback_cachingMediumAudioBitrate", AUDIO_BITRATE_DEFAULT))
              .put(MediaQuality.HIGH, newIntConfigValue("playback_cachingHighAudioBitrate", AUDIO_BITRATE_DEFAULT))
              .build();
    
    private MediaQualityConfig() {
        // restrict constructor to internal instantiation
    }
    
    /**
     * Returns default overhead per video fragment request (headers and metadata)
     * 
     * @return overhead in bytes per video fragment request
     */
    public int getVideoFragmentOverheadBytes() {
        // Read on every call; this class keeps no copy of the value.
        return mVideoFragmentOverheadBytes.getValue();
    }
    
    /**
     * Returns default overhead per audio fragment request (headers and metadata)
     * 
     * @return  overhead in bytes per audio fragment request
     */
    public int getAudioFragmentOverheadBytes() {
        return mAudioFragmentOverheadBytes.getValue();
    }
    
    /**
     * Returns default overhead in disk space for downloading a video (headers, metadata, etc)
     * 
     * @return  overhead for downloaded videos in megabytes
     */
    public int getDiskSpaceOverheadMegs() {
        return mDiskSpaceOverheadMegs.getValue();
    }
    
    /**
     * Returns the default data transfer overhead factor for all non-audio/video bytes. For example, a value
     * of 0.10 means that each active playback the network driver sees will consume 110% of the expected
     * audio/video bit rate(s) to account for overhead incurred above the fragment request overhead calculations
     * provided by {@link #getVideoFragmentOverheadBytes} and {@link #getAudioFragmentOverheadBytes}.
     *
     * @return the data transfer overhead factor
     */
    public float getDataConsumptionOverheadFactor() {
        return mDataConsumptionOverheadFactor.getValue();
    }

    /**
     * @return the default SD bitrate for capped streaming at the given quality
     */
    public int getVideoSDStreamingBitrate(MediaQuality qualityOption) {
        return getBitrate(qualityOption, mStreamingSDVideoBitrates);
    }
    
    /**
     * @return the default HD bitrate for capped streaming at the given quality
     */
    public int getVideoHDStreamingBitrate(MediaQuality qualityOption) {
        return getBitrate(qualityOption, mStreamingHDVideoBitrates);
    }
    
    /**
     * @return the default SD bitrate for downloading at the given quality
     */
    public int getVideoSDDownloadBitrate(MediaQuality qualityOption) {
        return getBitrate(qualityOption, mDownloadSDVideoBitrates);
    }
    
    /**
     * @return the default HD bitrate for downloading at the given quality
     */
    public int getVideoHDDownloadBitrate(MediaQuality qualityOption) {
        return getBitrate(qualityOption, mDownloadHDVideoBitrates);
    }
    
    /**
     * @return the default bitrate for downloading audio at the given quality
     */
    public int getAudioDownloadBitrate(MediaQuality qualityOption) {
        return getBitrate(qualityOption, mDownloadAudioBitrates);
    }

    /**
     * @return the default SD bitrate for caching at the given quality
     */
    public int getVideoSDCachingBitrate(final MediaQuality qualityOption) {
        return getBitrate(qualityOption, mCachingSDVideoBitrates);
    }

    /**
     * @return the default HD bitrate for caching at the given quality
     */
    public int getVideoHDCachingBitrate(final MediaQuality qualityOption) {
        return getBitrate(qualityOption, mCachingHDVideoBitrates);
    }

    /**
     * @return the default bitrate for caching audio at the given quality
     */
    public int getAudioCachingBitrate(final MediaQuality qualityOption) {
        return getBitrate(qualityOption, mCachingAudioBitrates);
    }

    // Falls back to the LOW quality value when the given quality has no entry
    private int getBitrate(final MediaQuality quality, final ImmutableMap<MediaQuality, ConfigurationValue<Integer>> configMap) {
        // Guava's ImmutableMap returns null for a null or absent key, so a null quality also falls
        // back to LOW.
        ConfigurationValue<Integer> bitrateConfig = configMap.get(quality);
        if (bitrateConfig == null) {
            bitrateConfig = configMap.get(MediaQuality.LOW);
        }
        // Never null for the maps in this class, since each has a LOW entry.
        return bitrateConfig.getValue();
    }
}
