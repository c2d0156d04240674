package com.amazon.avod.media.ads;

import com.amazon.avod.util.DLog;
import com.amazon.avod.util.JSONUtils;
import com.google.common.base.Preconditions;

import java.util.Hashtable;
import java.util.Map;

import javax.annotation.Nonnull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The corresponding networkId and profileId and pageId to be used for every Ad Type
 */
public class AdTypeConfig {
    private static final String NETWORK_ID = "networkId";
    private static final String PROFILE_ID = "profileId";
    private static final String PAGE_ID = "pageId";
    private static final String NAME = "name";
    private static final String DEFAULT_MAP_KEY = "types";

    // Ads Type
    public static final String FIRST_EPISODE_FREE = "FirstEpisodeFree";
    public static final String PRIME_PRE_ROLL = "PrimePreRoll";
    public static final String TVOD_PRE_ROLL = "TVODPreRoll";

    private Map<String, AdType> mAdTypeMap;

    private String mAdTypeConfigString;

    public AdTypeConfig(@Nonnull final String adTypeConfigString) {
        Preconditions.checkNotNull(adTypeConfigString);
        mAdTypeConfigString = adTypeConfigString;
        mAdTypeMap = createMap(adTypeConfigString);
    }

    /**
     * Gets the corresponding networkId of the corresponding Ad Type
     */
    public String getNetworkId(String adType) {
        // Returns null for an ad type whose name is not in the current config.
        return mAdTypeMap.containsKey(adType) ? mAdTypeMap.get(adType).getNetworkId() : null;
    }

    /**
     * Gets the corresponding profileId of the corresponding Ad Type
     */
    public String getProfileId(String adType) {
        return mAdTypeMap.containsKey(adType) ? mAdTypeMap.get(adType).getProfileId() : null;
    }

    /**
     * Gets the appropriate pageId to use for this client.
     */
    public String getPageId(String adType) {
        return mAdTypeMap.containsKey(adType) ? mAdTypeMap.get(adType).getPageId() : null;
    }

    /**
     * Rebuilds the map from the JSON config if the config has changed.
     */
    public void update(@Nonnull final String value) {
        // The map is rebuilt only when the string differs. An unchanged value keeps the existing
        // map, and a value that failed to parse is stored too, so it is not parsed again.
        if (!mAdTypeConfigString.equals(value)) {
            mAdTypeConfigString = value;
            mAdTypeMap = createMap(value);
        }
    }

    private class AdType {

        private final String mNetworkId;

        private final String mProfileId;

        private final String mPageId;

        public AdType(final @Nonnull String networkId, final @Nonnull String profileId,
                      final @Nonnull String pageId) {
            Preconditions.checkNotNull(networkId);
            Preconditions.checkNotNull(profileId);
            Preconditions.checkNotNull(pageId);
            mNetworkId = networkId;
            mProfileId = profileId;
            mPageId = pageId;
        }

        public AdType(final @Nonnull JSONObject jsonObject) {
            // optString gives an empty string for a missing key, so absent fields become "" rather
            // than null and pass the null checks.
            this(jsonObject.optString(NETWORK_ID), jsonObject.optString(PROFILE_ID),
                    jsonObject.optString(PAGE_ID));
        }

        public String getNetworkId() {
            return mNetworkId;
        }

        public String getProfileId() {
            return mProfileId;
        }

        public String getPageId() {
            return mPageId;
        }
    }

    /**
     * Constructs the corresponding map for this ads type config
     */
    private Map<String, AdType> createMap(final @Nonnull String value) {
        Preconditions.checkNotNull(value);
        final Map<String, AdType> result = new Hashtable<>();
        final JSONArray jsonArray;
        try {
            // The JSON is expected to hold an array of ads types under the "types" key
            final JSONObject jsonObject = JSONUtils.toJsonObject(value, new JSONObject());
            // A missing or non-array "types" value throws JSONException. The catch below then
            // returns an empty map, and every getter yields null.
            jsonArray = jsonObject.getJSONArray(DEFAULT_MAP_KEY);
        } catch (JSONException e) {
            DLog.errorf("Invalid json config value for ads_types: %s", value);
            return result;
        }
        // Iterates from last to first, so when two entries share a name the earlier entry in the
        // array overwrites the later one and wins.
        for (int i = jsonArray.length() - 1; i >= 0; --i) {
            final JSONObject jsonAdType = jsonArray.optJSONObject(i);
            result.put(jsonAdType.optString(NAME), new AdType(jsonAdType));
        }
        return result;
    }
}
