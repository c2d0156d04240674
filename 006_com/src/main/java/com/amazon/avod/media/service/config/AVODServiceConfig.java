/*
 * Exposes two feature flags for the media service. Each flag is read as a string setting and
 * resolved to a boolean through MarketplaceAwareBooleanConfigurationValue. One shared instance is
 * created lazily through a holder class on the first getInstance call.
 */
package com.amazon.avod.media.service.config;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.identity.Marketplace;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;

public class AVODServiceConfig extends MediaConfigBase {
	
	/**
	 * With an empty per-marketplace map, this flag is false unless its setting is explicitly true.
	 */
	private final MarketplaceAwareBooleanConfigurationValue mIsGetStreamingUrlSetsEnabled = 
			newMarketplaceAwareBooleanConfigurationValue("useGetStreamingUrlSets", ImmutableMap.<Marketplace, Boolean>of(), false);
	
	/**
	 * Same shape as the flag above but defaults to true, so only an explicit false turns it off.
	 */
	private final MarketplaceAwareBooleanConfigurationValue mIsGetStreamingUrlsWithUhdEnabled = 
			newMarketplaceAwareBooleanConfigurationValue("useGetStreamingUrlsWithUhd", ImmutableMap.<Marketplace, Boolean>of(), true);
	
    /**
     * @return a singleton instance of this class.
     */
    public static AVODServiceConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
	public boolean isGetStreamingUrlSetsSupported() {
		return this.mIsGetStreamingUrlSetsEnabled.getValue();
	}
	
	public boolean isGetStreamingUrlsWithUhdSupported() {
		return this.mIsGetStreamingUrlsWithUhdEnabled.getValue();
	}
	
	private MarketplaceAwareBooleanConfigurationValue newMarketplaceAwareBooleanConfigurationValue(
																			@Nonnull String key,
																			@Nonnull ImmutableMap<Marketplace, Boolean> perMarketplaceDefaults,
																			boolean fallbackDefault) {
		// The string default DEFAULT is neither true nor false, so an unset key falls through to
		// the marketplace and fallback defaults.
		final ConfigurationValue<String> stringValue = newStringConfigValue(key, "DEFAULT");
		return new MarketplaceAwareBooleanConfigurationValue(stringValue, perMarketplaceDefaults, fallbackDefault);
    }
	
	private static final class SingletonHolder {
        public static final AVODServiceConfig INSTANCE = new AVODServiceConfig();
    }
}
