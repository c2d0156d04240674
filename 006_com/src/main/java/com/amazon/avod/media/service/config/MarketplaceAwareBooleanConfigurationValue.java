/*
 * Resolves a boolean from a string setting that may be left unset, falling back on per-marketplace
 * and global defaults. The marketplace manager is captured once at construction. The marketplace
 * itself is read from that manager's cache on every getValue call, so the result follows the
 * current marketplace without rebuilding the object.
 */
package com.amazon.avod.media.service.config;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.identity.Identity;
import com.amazon.avod.identity.Marketplace;
import com.amazon.avod.identity.MarketplaceManager;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;

class MarketplaceAwareBooleanConfigurationValue {
	
	private final ConfigurationValue<String> mStringValue;
	private final ImmutableMap<Marketplace, Boolean> mPerMarketplaceDefaults;
	private final boolean mFallbackDefault;
	
	private final MarketplaceManager mMarketplaceManager;
	
	public MarketplaceAwareBooleanConfigurationValue(@Nonnull ConfigurationValue<String> stringValue,
													 @Nonnull ImmutableMap<Marketplace, Boolean> perMarketplaceDefaults,
													 boolean fallbackDefault) {
		// Uses the marketplace manager of the shared Identity instance; the other constructor lets
		// tests pass their own.
		this(stringValue, perMarketplaceDefaults, fallbackDefault, Identity.getInstance().getMarketplaceManager());
	}
	
	@VisibleForTesting
	MarketplaceAwareBooleanConfigurationValue(@Nonnull ConfigurationValue<String> stringValue,
											  @Nonnull ImmutableMap<Marketplace, Boolean> perMarketplaceDefaults,
											  boolean fallbackDefault,
											  @Nonnull MarketplaceManager marketPlaceManager) {
		mStringValue = stringValue;
		mMarketplaceManager = marketPlaceManager;
		mPerMarketplaceDefaults = perMarketplaceDefaults;
		mFallbackDefault = fallbackDefault;
	}	
	
	// An explicit "true"/"false" config value wins; otherwise the marketplace default, then the fallback, applies.
	@Nonnull
	public Boolean getValue(){
		final String configValue = mStringValue.getValue();
		
		if(configValue != null){
			// Matching ignores case, so TRUE or False count. Any other text, such as DEFAULT, is
			// treated like no setting.
			if(configValue.equalsIgnoreCase("true")){
				return true;
			}
			else if(configValue.equalsIgnoreCase("false")){
				return false;
			}
		}

		final Marketplace marketplace = mMarketplaceManager.getMarketplaceFromCache();
		// A null marketplace, or one missing from the map, makes get return null, so firstNonNull
		// returns the fallback.
		return MoreObjects.firstNonNull(mPerMarketplaceDefaults.get(marketplace), mFallbackDefault);
	}
}
