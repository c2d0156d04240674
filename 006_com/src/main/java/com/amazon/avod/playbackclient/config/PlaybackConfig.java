package com.amazon.avod.playbackclient.config;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.util.Assertions;
import com.google.common.annotations.VisibleForTesting;

import java.util.concurrent.TimeUnit;

/**
 * Server-driven playback settings. Each key string is read exactly as spelled, so renaming one
 * changes which server value is looked up.
 */
public class PlaybackConfig extends ConfigBase {

    /**
     * The value is in seconds, not milliseconds.
     */
    private final ConfigurationValue<Integer> mMinimumReadyToWatchForScreenSwitchSeconds =
            newIntConfigValue("StreamSwitchRTWTime", 60, ConfigType.SERVER);

    private final ConfigurationValue<Integer> mStreamSwitchCalculationTime =
            newIntConfigValue("StreamSwitchCalculationTime", 5, ConfigType.SERVER);

    /**
     * The value is in minutes. getUpdateStreamDefaultDurationMillis converts it, so the default 6
     * becomes 360,000 ms.
     */
    private final ConfigurationValue<Integer> mUpdateStreamPeriod = newIntConfigValue(
            "updateStreamPeriod", 6, ConfigType.SERVER);

    /**
     * The value is in milliseconds, default 1 s.
     */
    private final ConfigurationValue<Integer> mPlaybackMonitorDefaultDelay =
            newIntConfigValue("PLAYBACK_MONITOR_DEFAULT_DELAY", 1000, ConfigType.SERVER);

    /**
     * Default 15,000 ms, i.e. a persistence update every 15 s.
     */
    private final ConfigurationValue<Long> mPlaybackPersistenceUpdateIntervalMillis = newLongConfigValue("playbackPersistenceUpdateInterval",
            15000, ConfigType.SERVER
    );

    //Maximum time the WAN playback buffer may be filled ahead of the playback position
    private final ConfigurationValue<Long> mWanPlaybackMaxBufferAheadTimeAllowedMillis =
            newLongConfigValue("wanPlaybackMaxBufferAheadTimeAllowedMillis", TimeUnit.MINUTES.toMillis(5), ConfigType.SERVER);

    //Minimum time the WAN playback buffer is filled ahead of the playback position
    private final ConfigurationValue<Long> mWanPlaybackMinBufferAheadTimeAllowedMillis =
            newLongConfigValue("wanPlaybackMinBufferAheadTimeAllowedMillis", TimeUnit.MINUTES.toMillis(2), ConfigType.SERVER);

    //Time between buffer-ahead threshold checks in WAN playback
    private final ConfigurationValue<Long> mWanPlaybackDelayBetweenBufferAheadThresholdCheckMillis =
            newLongConfigValue("wanPlaybackDelayBetweenBufferAheadThresholdCheckMillis",
                    TimeUnit.SECONDS.toMillis(3), ConfigType.SERVER);

    /**
     * Time in milliseconds between playback time data polls.
     */
    private final ConfigurationValue<Long> mTimeDataPollMillis = newLongConfigValue(
            "PlaybackTimeDataPollMillis",
            500,
            ConfigType.SERVER);

    /**
     * Time in milliseconds the volume slider is visible.
     */
    private final ConfigurationValue<Long> mVolumeSliderVisibleDuration =
            newLongConfigValue("VolumeSliderVisibileDuration", TimeUnit.SECONDS.toMillis(5), ConfigType.SERVER);

    /**
     * Backs only the deprecated getSubtitleVisibleDurationMillis. The key is read as spelled.
     */
    private final ConfigurationValue<Long> mSubtitleVisibleDuration =
            newLongConfigValue("ClosedCaptionsVisibileDuration", TimeUnit.SECONDS.toMillis(5), ConfigType.SERVER);

    /**
     * Time in milliseconds before the end of a movie that Prime Upsell messaging will be displayed.
     */
    private final ConfigurationValue<Long> mPrimeUpsellDisplayTimeFromEndMovieMillis =
            newLongConfigValue("PrimeUpsellDisplayTimeFromEndMovieMillis", TimeUnit.MINUTES.toMillis(4), ConfigType.SERVER);

    /**
     * The TV default is 29 s (29,000 ms), against 4 minutes (240,000 ms) for movies.
     */
    private final ConfigurationValue<Long> mPrimeUpsellDisplayTimeFromEndTvMillis =
            newLongConfigValue("PrimeUpsellDisplayTimeFromEndTvMillis", TimeUnit.SECONDS.toMillis(29), ConfigType.SERVER);

    /**
     * Maximum number of unexpected bufferings allowed.
     */
    private final ConfigurationValue<Integer> mMaxNumberOfUnexpectedBufferingAllowed =
            newIntConfigValue("MaxNumberOfUnexpectedBufferingAllowed", 4, ConfigType.SERVER);

    /**
     * Minimum duration of playback required without any buffering.
     */
    private final ConfigurationValue<Long> mMinRequiredTimeWithoutBufferingMillis =
            newLongConfigValue("MinRequiredTimeWithoutBufferingMillis", TimeUnit.MINUTES.toMillis(5), ConfigType.SERVER);

    /**
     * Maximum time threshold that is allowed for buffering.
     */
    private final ConfigurationValue<Long> mBufferingThresholdMillis =
            newLongConfigValue("BufferingThresholdMillis", TimeUnit.SECONDS.toMillis(30), ConfigType.SERVER);

    /**
     * Maximum time threshold that is allowed for a start of content to be delayed.
     */
    private final ConfigurationValue<Long> mPlaybackDelayedThresholdMillis =
            newLongConfigValue("PlaybackDelayedThresholdMillis", TimeUnit.SECONDS.toMillis(45), ConfigType.SERVER);

    /**
     * Default delay of 1,200 ms before the spinner is shown.
     */
    private final ConfigurationValue<Long> mSpinnerDelayMillis =
            newLongConfigValue("PlaybackSpinnerDelayMillis", 1200, ConfigType.SERVER);

    private final ConfigurationValue<Long> mSkipBackDistanceMillis =
            newLongConfigValue("PlaybackSkipBackDistanceMillis", TimeUnit.SECONDS.toMillis(10), ConfigType.SERVER);

    private final ConfigurationValue<Long> mSkipForwardDistanceMillis =
            newLongConfigValue("PlaybackSkipForwardDistanceMillis", TimeUnit.SECONDS.toMillis(10), ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mShouldTeardownPlaybackOnSleep =
            newBooleanConfigValue("ShouldTeardownPlaybackOnSleep", true, ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mShouldDisplaySeasonOffers =
            newBooleanConfigValue("ShouldDisplaySeasonOffers", false, ConfigType.SERVER);
    
    private final ConfigurationValue<Long> mPlaybackControlsFadeTimeoutMillis =
            newLongConfigValue("PlaybackControlsFadeTimeout", TimeUnit.SECONDS.toMillis(5), ConfigType.SERVER);

    /**
     * Lazy, once-only creation through JVM class initialization, as in the other config
     * singletons.
     */
    private static final class SingletonHolder {
        private static final PlaybackConfig INSTANCE = new PlaybackConfig();
    }

    /**
     * Returns the singleton instance of this {@link PlaybackConfig}.
     */
    public static final PlaybackConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /* package-private */ @VisibleForTesting PlaybackConfig() {
        super("com.amazon.avod.config.annotate.PrefsEditorForPlaybackConfig");
    }

    public int getMinimumReadyToWatchForScreenSwitchSeconds() {
        return mMinimumReadyToWatchForScreenSwitchSeconds.getValue();
    }

    public int getStreamSwitchCalculationTimeSeconds() {
        return mStreamSwitchCalculationTime.getValue();
    }

    public long getUpdateStreamDefaultDurationMillis() {
        // Converts the minutes setting to milliseconds, e.g. 6 minutes to 360,000 ms.
        return TimeUnit.MINUTES.toMillis(mUpdateStreamPeriod.getValue());
    }

    public int getPlaybackMonitorDefaultDelayMillis() {
        return mPlaybackMonitorDefaultDelay.getValue();
    }

    /**
     * Returns the duration of time in milliseconds between updates of playback progress to persistence.
     */
    public long getPlaybackPersistenceUpdateIntervalMillis() {
        return mPlaybackPersistenceUpdateIntervalMillis.getValue();
    }

    /**
     * Returns the maximum time threshold (in milliseconds) that content may be buffered ahead of the playback
     * position in WAN mode.
     */
    public long getWANMaxBufferAheadTimeAllowedMillis() {
        return mWanPlaybackMaxBufferAheadTimeAllowedMillis.getValue();
    }

    /**
     * Returns the minimum time threshold (in milliseconds) that content is buffered ahead of the playback
     * position in WAN mode.
     */
    public long getWANMinBufferAheadTimeAllowedMillis() {
        return mWanPlaybackMinBufferAheadTimeAllowedMillis.getValue();
    }

    /**
     * Returns the duration of time in milliseconds between checks of how much content has been buffered ahead
     * of the playback position in WAN mode.
     */
    public long getWANDelayTimeBetweenBufferAheadThresholdCheckMillis() {
        return mWanPlaybackDelayBetweenBufferAheadThresholdCheckMillis.getValue();
    }

    public long getTimeDataPollMillis() {
        return mTimeDataPollMillis.getValue();
    }

    public long getVolumeSliderVisibileDurationMillis() {
        return mVolumeSliderVisibleDuration.getValue();
    }

    @Deprecated
    public long getSubtitleVisibleDurationMillis() {
        return mSubtitleVisibleDuration.getValue();
    }

    public long getPrimeUpsellDisplayTimeFromEndMillis(final ContentType contentType) {
        // Only episode and movie types are expected. Whatever this check does on failure, the
        // lookup below still runs.
        Assertions.check(ContentType.isEpisode(contentType) || ContentType.isMovie(contentType),
                "Invalid ContentType passed, falling back to Episode");

        // Any type for which isMovie is false gets the TV value, which is the "falling back to
        // Episode" in the message.
        return ContentType.isMovie(contentType)
                ? mPrimeUpsellDisplayTimeFromEndMovieMillis.getValue()
                : mPrimeUpsellDisplayTimeFromEndTvMillis.getValue();
    }

    public int getMaxNumberOfUnexpectedBufferingAllowed() {
        return mMaxNumberOfUnexpectedBufferingAllowed.getValue();
    }

    public long getMinRequiredTimeWithoutBufferingMillis() {
        return mMinRequiredTimeWithoutBufferingMillis.getValue();
    }

    public long getBufferingThresholdMillis() {
        return mBufferingThresholdMillis.getValue();
    }

    public long getPlaybackDelayedThresholdMillis() {
        return mPlaybackDelayedThresholdMillis.getValue();
    }

    public long getSpinnerDelayMillis() {
        return mSpinnerDelayMillis.getValue();
    }

    public long getSkipBackDistanceMillis() {
      // The value is narrowed to int and then widened back to long, so it must stay within int
      // range (about 24.8 days in ms) to come back unchanged.
      return mSkipBackDistanceMillis.getValue().intValue();
    }

    public long getSkipForwardDistanceMillis() {
      // Same int narrowing as the skip-back distance.
      return mSkipForwardDistanceMillis.getValue().intValue();
    }

    public boolean getShouldTeardownPlaybackOnSleep() {
        return mShouldTeardownPlaybackOnSleep.getValue();
    }

    public boolean shouldDisplaySeasonOffers() {
        return mShouldDisplaySeasonOffers.getValue();
    }

    /**
     * Returns the duration of time in milliseconds before the playback controls fade out.
     */
    public long getPlaybackControlsFadeTimeout() {
      // The value is in milliseconds even though the method name has no unit. The default is 5,000
      // ms.
      return mPlaybackControlsFadeTimeoutMillis.getValue();
    }
}
