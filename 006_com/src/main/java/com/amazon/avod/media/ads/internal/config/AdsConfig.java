package com.amazon.avod.media.ads.internal.config;

import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdTypeConfig;
import com.google.common.base.Strings;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Settings of ad playback: the ad server and its requests, ad clip preparation and preloading,
 * transitions and the rules applied to ad creatives.
 */
public class AdsConfig extends ServerConfigBase {
    private static final String DEFAULT_AD_TYPES = "{\"types\":["
            + "{\"name\":\"FirstEpisodeFree\",\"networkId\":\"aiv\",\"profileId\":\"aiv_android\",\"pageId\":\"first_episode_free\"},"
            + "{\"name\":\"PrimePreRoll\",\"networkId\":\"aiv\",\"profileId\":\"aiv_android\",\"pageId\":\"prime_pre_roll\"},"
            + "{\"name\":\"TVODPreRoll\",\"networkId\":\"aiv\",\"profileId\":\"aiv_android\",\"pageId\":\"tvod_pre_roll\"}]}";

    private static class SingletonHolder {
        private static final AdsConfig INSTANCE = new AdsConfig();
    }

    @Nonnull
    public static AdsConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private final ConfigurationValue<String> mEndpointUrl =
            newStringConfigValue("ads_endpointUrl", "http://ads.example/va/getAds");
    private final ConfigurationValue<String> mUserAgent =
            newStringConfigValue("ads_userAgent", "AIV-Android");
    private final ConfigurationValue<String> mAdTypes =
            newStringConfigValue("ads_types", DEFAULT_AD_TYPES);
    private final ConfigurationValue<Long> mAdClipPrepareTimeoutMillis =
            newLongConfigValue("ads_adClipPrepareTimeoutMillis", 15000L);
    private final ConfigurationValue<Long> mAdTransitionInMillis =
            newLongConfigValue("ads_transitionInMillis", 250L);
    private final ConfigurationValue<Long> mAdTransitionOutMillis =
            newLongConfigValue("ads_transitionOutMillis", 250L);
    private final ConfigurationValue<Float> mAdVolumeScaleFactor =
            newFloatConfigValue("ads_volumeScaleFactor", 1.0f);
    private final ConfigurationValue<Integer> mBeaconRetries =
            newIntConfigValue("ads_beaconRetries", 2);
    private final ConfigurationValue<Long> mBeaconTimeoutMillis =
            newLongConfigValue("ads_beaconTimeoutMillis", 5000L);
    private final ConfigurationValue<Integer> mRequestRetries =
            newIntConfigValue("ads_requestRetries", 2);
    private final ConfigurationValue<Integer> mPrerollRequestRetries =
            newIntConfigValue("ads_prerollRequestRetries", 1);
    private final ConfigurationValue<Long> mRequestTimeoutMillis =
            newLongConfigValue("ads_requestTimeoutMillis", 10000L);
    private final ConfigurationValue<Long> mPrerollRequestTimeoutMillis =
            newLongConfigValue("ads_prerollRequestTimeoutMillis", 5000L);
    private final ConfigurationValue<Set<String>> mBlacklistUrls =
            newStringSetConfigValue("ads_clickThroughBlacklist", "", ",");
    private final ConfigurationValue<Set<String>> mWhitelistUrls =
            newStringSetConfigValue("ads_clickThroughWhitelist", "", ",");
    private final ConfigurationValue<Set<String>> mAllowedCookieDomains =
            newStringSetConfigValue("ads_allowedCookieDomains", "", ",");
    private final ConfigurationValue<Integer> mCacheBitrateKbps =
            newIntConfigValue("ads_cacheBitrateKbps", 1500);
    private final ConfigurationValue<Boolean> mHonorAdScalableProperty =
            newBooleanConfigValue("ads_honorScalableProperty", false);
    private final ConfigurationValue<Boolean> mIgnoreUnsupportedCreativeTypes =
            newBooleanConfigValue("ads_ignoreUnsupportedCreativeTypes", true);
    private final ConfigurationValue<Boolean> mPreInitAdPreloadingEnabled =
            newBooleanConfigValue("ads_preInitPreloadingEnabled", true);
    private final ConfigurationValue<Boolean> mSkipMissedPrimePreRollAds =
            newBooleanConfigValue("ads_skipMissedPrimePreRollAds", false);
    private final ConfigurationValue<Long> mAdPreloadLeadTimeMillis =
            newLongConfigValue("ads_preloadLeadTimeMillis", 30000L);
    private final ConfigurationValue<Long> mAdBreakBufferingTimeoutMillis =
            newLongConfigValue("ads_adBreakBufferingTimeoutMillis", 10000L);

    private AdTypeConfig mAdTypeConfig;

    AdsConfig() {
    }

    /** @return the URL of the ad server's ad request. */
    @Nonnull
    public String getEndpointUrl() {
        return mEndpointUrl.getValue();
    }

    /** @return the user agent of ad requests and beacons. */
    @Nonnull
    public String getUserAgent() {
        return mUserAgent.getValue();
    }

    /** @return the network, profile and page ids of each ad type. */
    @Nonnull
    public synchronized AdTypeConfig getAdTypeConfig() {
        if (mAdTypeConfig == null) {
            mAdTypeConfig = new AdTypeConfig(mAdTypes.getValue());
        } else {
            mAdTypeConfig.update(mAdTypes.getValue());
        }
        return mAdTypeConfig;
    }

    /** @return how long an ad clip (and the ad plan) may take to prepare before it is given up. */
    @Nonnull
    public TimeSpan getAdClipPrepareTimeout() {
        return TimeSpan.fromMilliseconds(mAdClipPrepareTimeoutMillis.getValue());
    }

    /** @return how long the fade from black into a clip or the primary content takes. */
    @Nonnull
    public TimeSpan getAdTransitionInTime() {
        return TimeSpan.fromMilliseconds(mAdTransitionInMillis.getValue());
    }

    /** @return how long the fade to black out of a clip or the primary content takes. */
    @Nonnull
    public TimeSpan getAdTransitionOutTime() {
        return TimeSpan.fromMilliseconds(mAdTransitionOutMillis.getValue());
    }

    /** @return the factor ad clip volume is scaled by. */
    public float getAdVolumeScaleFactor() {
        return mAdVolumeScaleFactor.getValue();
    }

    /** @return how often a failed beacon is tried. */
    public int getBeaconRetries() {
        return mBeaconRetries.getValue();
    }

    /** @return how long a beacon may take. */
    @Nonnull
    public TimeSpan getBeaconTimeout() {
        return TimeSpan.fromMilliseconds(mBeaconTimeoutMillis.getValue());
    }

    /**
     * @return how often a failed ad request is tried; pre-roll requests, which hold up the start
     *         of playback, are tried less.
     */
    public int getRequestRetries(@Nullable final String adType) {
        return isPreRollType(adType) ? mPrerollRequestRetries.getValue() : mRequestRetries.getValue();
    }

    /**
     * @return how long an ad request may take; shorter for pre-roll requests.
     */
    @Nonnull
    public TimeSpan getRequestTimeout(@Nullable final String adType) {
        return TimeSpan.fromMilliseconds(isPreRollType(adType)
                ? mPrerollRequestTimeoutMillis.getValue()
                : mRequestTimeoutMillis.getValue());
    }

    /** @return hosts whose click-through URLs are not shown (used when no whitelist is set). */
    @Nonnull
    public Set<String> getBlacklistUrls() {
        return mBlacklistUrls.getValue();
    }

    /** @return the only hosts whose click-through URLs are shown; empty for any host. */
    @Nonnull
    public Set<String> getWhitelistUrls() {
        return mWhitelistUrls.getValue();
    }

    /** @return the domains whose cookies ad requests keep. */
    @Nonnull
    public Set<String> getAllowedCookieDomains() {
        return mAllowedCookieDomains.getValue();
    }

    /** @return the bitrate of the ad renditions that are preloaded. */
    public int getCacheBitrateKbps() {
        return mCacheBitrateKbps.getValue();
    }

    /** @return true if a media file marked not scalable is played at its own size. */
    public boolean getHonorAdScalableProperty() {
        return mHonorAdScalableProperty.getValue();
    }

    /** @return true if non-linear creatives are skipped rather than failing their ad. */
    public boolean getIgnoreUnsupportedCreativeTypes() {
        return mIgnoreUnsupportedCreativeTypes.getValue();
    }

    /** @return true if ads are preloaded as soon as the presentation is prepared. */
    public boolean getPreInitAdPreloadingEnabled() {
        return mPreInitAdPreloadingEnabled.getValue();
    }

    /** @return true if a Prime pre-roll ad that was not preloaded in time is skipped. */
    public boolean getSkipMissedPrimePreRollAds() {
        return mSkipMissedPrimePreRollAds.getValue();
    }

    /** @return how long before a mid-roll break its ads start preloading. */
    @Nonnull
    public TimeSpan getAdPreloadLeadTime() {
        return TimeSpan.fromMilliseconds(mAdPreloadLeadTimeMillis.getValue());
    }

    /** @return how long the clips of an ad break may buffer in all before the break is skipped. */
    @Nonnull
    public TimeSpan getAdBreakBufferingTimeout() {
        return TimeSpan.fromMilliseconds(mAdBreakBufferingTimeoutMillis.getValue());
    }

    private static boolean isPreRollType(@Nullable final String adType) {
        return AdTypeConfig.PRIME_PRE_ROLL.equals(adType) || AdTypeConfig.TVOD_PRE_ROLL.equals(adType)
                || Strings.isNullOrEmpty(adType);
    }
}
