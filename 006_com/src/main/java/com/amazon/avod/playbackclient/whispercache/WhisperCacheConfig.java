package com.amazon.avod.playbackclient.whispercache;

import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

import com.amazon.avod.core.constants.ContentType;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Server settings of the whisper cache (preparing titles to play before the user plays them).
 */
public class WhisperCacheConfig extends ServerConfigBase {
    private final ConfigurationValue<Boolean> mIsWhisperCacheEnabled =
            newBooleanConfigValue("whisperCache_isEnabled", true);
    private final ConfigurationValue<Boolean> mShouldWhisperCacheOnWAN =
            newBooleanConfigValue("whisperCache_cacheOnWAN", false);
    private final ConfigurationValue<Boolean> mShouldPreInitAds =
            newBooleanConfigValue("whisperCache_preInitAds", false);
    private final ConfigurationValue<Boolean> mIsSdkL1CacheEnabled =
            newBooleanConfigValue("whisperCache_sdkL1CacheEnabled", true);
    private final ConfigurationValue<Boolean> mIsSdkL2CacheEnabled =
            newBooleanConfigValue("whisperCache_sdkL2CacheEnabled", false);
    private final ConfigurationValue<Boolean> mShouldCacheContentOnPurchase =
            newBooleanConfigValue("whisperCache_cacheContentOnPurchase", true);
    private final ConfigurationValue<Boolean> mShouldCacheContentOnTrailerPreInit =
            newBooleanConfigValue("whisperCache_cacheContentOnTrailerPreInit", false);
    private final ConfigurationValue<Boolean> mShouldCacheMovieStartOverPoint =
            newBooleanConfigValue("whisperCache_cacheMovieStartOverPoint", true);
    private final ConfigurationValue<Boolean> mShouldCacheEpisodeStartOverPoint =
            newBooleanConfigValue("whisperCache_cacheEpisodeStartOverPoint", false);
    private final ConfigurationValue<Integer> mNumReactiveTitles =
            newIntConfigValue("whisperCache_numReactiveTitles", 2);
    private final ConfigurationValue<Integer> mNumUserHistoryTitles =
            newIntConfigValue("whisperCache_numUserHistoryTitles", 2);
    private final ConfigurationValue<Integer> mNumPredictiveTitles =
            newIntConfigValue("whisperCache_numPredictiveTitles", 2);

    private static final class SingletonHolder {
        private static final WhisperCacheConfig INSTANCE = new WhisperCacheConfig();
    }

    public static WhisperCacheConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private WhisperCacheConfig() {
        super();
    }

    /**
     * @return true if titles may be prepared before they are played.
     */
    public boolean isWhisperCacheEnabled() {
        return mIsWhisperCacheEnabled.getValue();
    }

    /**
     * @return true if titles may be prepared over a mobile (WAN) connection.
     */
    public boolean shouldWhisperCacheOnWAN() {
        return mShouldWhisperCacheOnWAN.getValue();
    }

    /**
     * @return true if the player of a title with ads may be prepared.
     */
    public boolean shouldPreInitAds() {
        return mShouldPreInitAds.getValue();
    }

    /**
     * @return true if SDK clients may ask for level 1 (content start) caching.
     */
    public boolean isSdkL1CacheEnabled() {
        return mIsSdkL1CacheEnabled.getValue();
    }

    /**
     * @return true if SDK clients may ask for level 2 caching.
     */
    public boolean isSdkL2CacheEnabled() {
        return mIsSdkL2CacheEnabled.getValue();
    }

    /**
     * @return true if a title's content is prepared once it is bought.
     */
    public boolean shouldCacheContentOnPurchase() {
        return mShouldCacheContentOnPurchase.getValue();
    }

    /**
     * @return true if a title's content is prepared along with its trailer.
     */
    public boolean shouldCacheContentOnTrailerPreInit() {
        return mShouldCacheContentOnTrailerPreInit.getValue();
    }

    /**
     * @param contentType The type of the title.
     * @return true if the start of a title being resumed is prepared too (for "start over").
     */
    public boolean shouldCacheStartOverPoint(@Nonnull final ContentType contentType) {
        Preconditions.checkNotNull(contentType, "contentType");
        if (ContentType.isMovie(contentType)) {
            return mShouldCacheMovieStartOverPoint.getValue();
        }
        if (ContentType.isEpisode(contentType)) {
            return mShouldCacheEpisodeStartOverPoint.getValue();
        }
        return false;
    }

    /**
     * @param segment A part of the whisper cache list.
     * @return The number of titles that part holds.
     */
    public int getNumTitlesForSegment(@Nonnull final WhisperCacheSegment segment) {
        Preconditions.checkNotNull(segment, "segment");
        switch (segment) {
            case REACTIVE:
                return mNumReactiveTitles.getValue();
            case USER_HISTORY:
                return mNumUserHistoryTitles.getValue();
            case PREDICTIVE:
                return mNumPredictiveTitles.getValue();
            default:
                throw new IllegalArgumentException("Unknown segment " + segment);
        }
    }
}
