/*
 * Reads clickstream settings from a JSON object into final fields, falling back to a per-key
 * default whenever a key is absent or its value cannot be read as the wanted type. The no-argument
 * and string constructors both route through the JSONObject constructor, which does all of the
 * reading; the getters then only return the stored values. The two minute-based keys are converted
 * to milliseconds once, at construction, so the getters and toString work in milliseconds.
 */
package com.amazon.avod.util;

import com.amazon.avod.config.ClickstreamConfig;

import java.util.concurrent.TimeUnit;

import javax.annotation.concurrent.Immutable;

import org.json.JSONObject;

/**
 * Concrete POJO containing relevant configuration data and an implementation of a JSON configuration reader. In this
 * implementation, defaults are provided in case of missing configuration parameters in the JSON.
 */
@Immutable
public class ClickstreamConfigJSON implements ClickstreamConfig {

	private final boolean mIsEnabled;
	private final boolean mIsEnabledOffline;
	private final boolean mUseLegacyApi;
	private final int mMaxBatchSize;
	/**
	 * Held in milliseconds although its JSON key gives minutes; the default of 5 minutes becomes
	 * 300000 ms.
	 */
	private final long mMaxBatchAgeMillis;
	/**
	 * Held in milliseconds from a minutes key; the default of 1440 minutes becomes 86400000 ms.
	 */
	private final long mEventExpiryAgeMillis;
	private final int mMaxRetries;
	/**
	 * Unlike the two age fields above, this is read straight from its key in milliseconds, with no
	 * unit conversion.
	 */
	private final long mBackButtonMaxAgeMillis;
    private final int mImpressionRequiredVisible;
    private final int mIMDbMidScreenImpressionZonePercentage;

	/**
	 * Fallback values used when a key is missing; the two age defaults are in minutes, to match
	 * the units of their keys.
	 */
	private static class Defaults {
		static final boolean IS_ENABLED = true;
		static final boolean IS_ENABLED_OFFLINE = false;
		static final boolean USE_LEGACY_API = false;
		static final int MAX_BATCH_SIZE = 30;
		static final long MAX_BATCH_AGE_MINUTES = 5L;
		/**
		 * TimeUnit.HOURS.toMinutes(24) gives 1440, so the default expiry is one day expressed in
		 * minutes.
		 */
		static final long EVENT_EXPIRY_AGE_MINUTES = TimeUnit.HOURS.toMinutes(24L);
		static final int MAX_RETRIES = 3;
        static final long BACK_BUTTON_MAX_AGE_MILLIS = 400L;
        static final int IMPRESSION_REQUIRED_VISIBLE = 50;
        static final int IMDB_MID_SCREEN_IMPRESSION_ZONE_PERCENTAGE = 0;
	}

	/**
	 * JSON key names; each pairs with the Defaults constant of the same name.
	 */
	private static class Keys {
		static final String IS_ENABLED = "isEnabled";
		static final String IS_ENABLED_OFFLINE = "isEnabledOffline";
		static final String USE_LEGACY_API = "useLegacyApi";
		static final String MAX_BATCH_SIZE = "maxBatchSize";
		static final String MAX_BATCH_AGE_MINUTES = "maxBatchAgeMinutes";
		static final String EVENT_EXPIRY_AGE_MINUTES = "eventExpiryAgeMinutes";
		static final String MAX_RETRIES = "maxRetries";
        static final String BACK_BUTTON_MAX_AGE_MILLIS = "backButtonMaxAgeMillis";
        static final String IMPRESSION_REQUIRED_VISIBLE = "impressionRequiredVisible";
        static final String IMDB_MID_SCREEN_IMPRESSION_ZONE_PERCENTAGE = "imdbMidScreenImpressionZonePercentage";
	}

	/**
	 * Convenience C'tor which uses defaults
	 */
	public ClickstreamConfigJSON() {
		// Passes a null string, so every field is expected to come from Defaults.
		this(JSONUtils.toJsonObject(null, new JSONObject()));
	}

	/**
	 * C'tor which takes a JSON String
	 * @param jsonString the JSON String representing a ClickstreamConfig JSON object
	 */
	public ClickstreamConfigJSON(final String jsonString) {
		this(JSONUtils.toJsonObject(jsonString, new JSONObject()));
	}

	/**
	 *
	 * @param config Defaults are provided in case of missing configuration parameters in the JSON.
	 */
	public ClickstreamConfigJSON(final JSONObject config) {
    	// optBoolean, optInt and optLong return the supplied default when the key is absent or its
    	// value cannot be converted, so a partial or malformed config still yields a full set of
    	// values.
    	mIsEnabled = config.optBoolean(Keys.IS_ENABLED, Defaults.IS_ENABLED);
    	mIsEnabledOffline = config.optBoolean(Keys.IS_ENABLED_OFFLINE, Defaults.IS_ENABLED_OFFLINE);
    	mUseLegacyApi = config.optBoolean(Keys.USE_LEGACY_API, Defaults.USE_LEGACY_API);
    	mMaxBatchSize = config.optInt(Keys.MAX_BATCH_SIZE, Defaults.MAX_BATCH_SIZE);
    	// Minutes are converted here once; for example {"maxBatchAgeMinutes": 2} gives 120000 ms.
    	// TimeUnit.toMillis saturates at Long.MAX_VALUE instead of wrapping when a huge value
    	// overflows.
    	mMaxBatchAgeMillis = TimeUnit.MINUTES.toMillis(config.optLong(Keys.MAX_BATCH_AGE_MINUTES,  Defaults.MAX_BATCH_AGE_MINUTES));
    	mEventExpiryAgeMillis = TimeUnit.MINUTES.toMillis(config.optLong(Keys.EVENT_EXPIRY_AGE_MINUTES,  Defaults.EVENT_EXPIRY_AGE_MINUTES));
    	mMaxRetries = config.optInt(Keys.MAX_RETRIES, Defaults.MAX_RETRIES);
    	// Taken as milliseconds as-is; {"backButtonMaxAgeMillis": 400} stays 400.
    	mBackButtonMaxAgeMillis = config.optLong(Keys.BACK_BUTTON_MAX_AGE_MILLIS, Defaults.BACK_BUTTON_MAX_AGE_MILLIS);
        mImpressionRequiredVisible = config.optInt(Keys.IMPRESSION_REQUIRED_VISIBLE, Defaults.IMPRESSION_REQUIRED_VISIBLE);
        mIMDbMidScreenImpressionZonePercentage =
                config.optInt(Keys.IMDB_MID_SCREEN_IMPRESSION_ZONE_PERCENTAGE, Defaults.IMDB_MID_SCREEN_IMPRESSION_ZONE_PERCENTAGE);
	}

    /* (non-Javadoc)
     * @see com.amazon.avod.config.ClickstreamConfig#isEnabled()
     */
    @Override
    public boolean isEnabled() {
        return mIsEnabled;
    }

    /* (non-Javadoc)
     * @see com.amazon.avod.config.ClickstreamConfig#isEnabledOffline()
     */
    @Override
    public boolean isEnabledOffline() {
        return mIsEnabledOffline;
    }

    /* (non-Javadoc)
     * @see com.amazon.avod.config.ClickstreamConfig#useLegacyApi()
     */
    @Override
    public boolean useLegacyApi() {
        return mUseLegacyApi;
    }

    /* (non-Javadoc)
     * @see com.amazon.avod.config.ClickstreamConfig#getMaxBatchSize()
     */
    @Override
    public int getMaxBatchSize() {
        return mMaxBatchSize;
    }

    /* (non-Javadoc)
     * @see com.amazon.avod.config.ClickstreamConfig#getMaxBatchAgeMillis()
     */
    @Override
    public long getMaxBatchAgeMillis() {
        return mMaxBatchAgeMillis;
    }

    /* (non-Javadoc)
     * @see com.amazon.avod.config.ClickstreamConfig#getEventExpiryAgeMillis()
     */
    @Override
    public long getEventExpiryAgeMillis() {
        return mEventExpiryAgeMillis;
    }

    /* (non-Javadoc)
     * @see com.amazon.avod.config.ClickstreamConfig#getMaxRetries()
     */
    @Override
    public int getMaxRetries() {
        return mMaxRetries;
    }

    /* (non-Javadoc)
     * @see com.amazon.avod.config.ClickstreamConfig#getBackButtonMaxAgeMillis()
     */
    @Override
    public long getBackButtonMaxAgeMillis() {
        return mBackButtonMaxAgeMillis;
    }

    /* (non-Javadoc)
     * @see com.amazon.avod.config.ClickstreamConfig#getImpressionRequiredVisible()
     */
    @Override
    public int getImpressionRequiredVisible() {
        return mImpressionRequiredVisible;
    }

    /**
     * Defaults to 0 when the key is absent.
     */
    @Override
    public int getIMDbMidScreenImpressionZonePercentage() {
        return mIMDbMidScreenImpressionZonePercentage;
    }

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		// The minute figures are derived back from the stored milliseconds with
		// MILLISECONDS.toMinutes, which truncates; the defaults print as "300000 ms (5 mins)" and
		// "86400000 ms (1440 mins)".
		sb.append(String.format("enabled all/offline = %b/%b, ", mIsEnabled, mIsEnabledOffline))
			.append(String.format("useLegacyApi = %b, ", mUseLegacyApi))
			.append(String.format("maxBatchSize = %d, ", mMaxBatchSize))
			.append(String.format("maxBatchAge = %d ms (%d mins), ", mMaxBatchAgeMillis, TimeUnit.MILLISECONDS.toMinutes(mMaxBatchAgeMillis)))
			.append(String.format("eventExpiryAge =  %d ms (%d mins), ", mEventExpiryAgeMillis, TimeUnit.MILLISECONDS.toMinutes(mEventExpiryAgeMillis)))
			.append(String.format("maxRetries = %d, ", mMaxRetries))
			.append(String.format("backButtonMaxAgeMillis = %dms, ", mBackButtonMaxAgeMillis))
            .append(String.format("impressionRequiredVisible = %d, ", mImpressionRequiredVisible))
            .append(String.format("imdbImpressionRequiredVisible = %d, ", mIMDbMidScreenImpressionZonePercentage));

		return sb.toString();
	}
}
