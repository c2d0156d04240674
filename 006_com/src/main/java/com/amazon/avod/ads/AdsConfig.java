package com.amazon.avod.ads;

import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

import com.google.common.base.Strings;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Settings of ad-supported titles in the app: which ad treatments are shown how, the ad UI
 * (skip button, "learn more" web view) and the testing switches for ad-supported offers.
 */
public class AdsConfig extends ServerConfigBase {
    private static class SingletonHolder {
        private static final AdsConfig INSTANCE = new AdsConfig();
    }

    @Nonnull
    public static AdsConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private final ConfigurationValue<Boolean> mIsAVODEnabled =
            newBooleanConfigValue("ads_isAVODEnabled", true);
    private final ConfigurationValue<Set<String>> mAVODTreatments =
            newStringSetConfigValue("ads_avodTreatments", "FirstEpisodeFree", ",");
    private final ConfigurationValue<Set<String>> mDraperTreatments =
            newStringSetConfigValue("ads_draperTreatments", "PrimePreRoll,TVODPreRoll", ",");
    private final ConfigurationValue<Set<String>> mMockAVODASINs =
            newStringSetConfigValue("ads_mockAVODASINs", "", ",");
    private final ConfigurationValue<Boolean> mIncludePrimePrerollAdsOnAllPrimeOffers =
            newBooleanConfigValue("ads_includePrimePrerollAdsOnAllPrimeOffers", false);
    private final ConfigurationValue<Boolean> mShowSkipForDraper =
            newBooleanConfigValue("ads_showSkipForDraper", true);
    private final ConfigurationValue<Long> mSkipButtonVisibleAfterMillis =
            newLongConfigValue("ads_skipButtonVisibleAfterMillis", 5000L);
    private final ConfigurationValue<String> mWebViewUserAgent =
            newStringConfigValue("ads_webViewUserAgent", "");
    private final ConfigurationValue<Integer> mWebViewHeightScale =
            newIntConfigValue("ads_webViewHeightScalePercent", 90);
    private final ConfigurationValue<Integer> mWebViewWidthScale =
            newIntConfigValue("ads_webViewWidthScalePercent", 90);

    AdsConfig() {
    }

    /**
     * @return true if ad-supported offers are shown and played.
     */
    public boolean isAVODEnabled() {
        return mIsAVODEnabled.getValue();
    }

    /**
     * @param adTreatment The ad treatment of an offer, such as "FirstEpisodeFree".
     * @return how its ads are presented, or null for a treatment that is not configured.
     */
    @Nullable
    public AdsTreatmentUx getAdTreatmentUx(@Nullable final String adTreatment) {
        if (adTreatment == null) {
            return null;
        }
        if (mAVODTreatments.getValue().contains(adTreatment)) {
            return AdsTreatmentUx.AVOD;
        }
        if (mDraperTreatments.getValue().contains(adTreatment)) {
            return AdsTreatmentUx.DRAPER;
        }
        return null;
    }

    /**
     * @return titles whose owned purchases are shown as owned ad-supported offers, for testing ad
     *         playback; empty by default.
     */
    @Nonnull
    public Set<String> getMockAVODASINs() {
        return mMockAVODASINs.getValue();
    }

    /**
     * @return true if every Prime offer without an ad treatment plays Prime pre-roll ads.
     */
    public boolean shouldIncludePrimePrerollAdsOnAllPrimeOffers() {
        return mIncludePrimePrerollAdsOnAllPrimeOffers.getValue();
    }

    /**
     * @return true if pre-roll (Draper) ads offer a skip button.
     */
    public boolean shouldShowSkipForDraper() {
        return mShowSkipForDraper.getValue();
    }

    /**
     * @return how long an ad plays before its skip button appears.
     */
    public long getSkipButtonVisibleAfterMillis() {
        return mSkipButtonVisibleAfterMillis.getValue();
    }

    /**
     * @return the user agent of the ad "learn more" web view, or null for the web view's own.
     */
    @Nullable
    public String getWebViewUserAgent() {
        return Strings.emptyToNull(mWebViewUserAgent.getValue());
    }

    /**
     * @return the height of the ad "learn more" web view, in percent of the screen.
     */
    public int getWebviewHeightScale() {
        return mWebViewHeightScale.getValue();
    }

    /**
     * @return the width of the ad "learn more" web view, in percent of the screen.
     */
    public int getWebviewWidthScale() {
        return mWebViewWidthScale.getValue();
    }
}
