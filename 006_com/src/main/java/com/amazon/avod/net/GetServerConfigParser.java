/*
 * Reads the server config body: a required "url", an optional playback flag, two optional warning
 * messages, and an optional "additionalConfig" object. That object's "values" array of key/value
 * entries is flattened into an immutable map. Missing optional fields fall back to false, empty
 * strings and an empty map.
 */
package com.amazon.avod.net;

import android.text.TextUtils;

import com.amazon.avod.core.GetServerConfigResponse;
import com.amazon.avod.util.DLog;
import com.google.common.collect.ImmutableMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse the server config (including any additional / override config) from the provided JSON
 */
public class GetServerConfigParser extends ATVJsonServiceResponseParser<GetServerConfigResponse> {

    private static final String SERVER_URL = "url";

    @Override
    protected GetServerConfigResponse parseJsonBody(final JSONObject body) throws JSONException {
        final String serverUrl = body.getString(SERVER_URL);

        final JSONObject additionalConfig = body.optJSONObject("additionalConfig");
        final ImmutableMap<String, String> additionalConfigMap = flattenAdditionalConfig(additionalConfig);

        /*
         * Playback is not allowed unless the server says so
         */
        boolean playbackAllowed = body.optBoolean("playbackAllowed", false);
        // Passing "" as the fallback makes an absent message an empty string rather than null.
        final String initialWarningMessage = body.optString("initialWarningMessage", "");
        final String prePurchaseWarningMessage = body.optString("prePurchaseWarningMessage", "");

        return new GetServerConfigResponse(serverUrl, playbackAllowed, initialWarningMessage, prePurchaseWarningMessage, additionalConfigMap);
    }

    private ImmutableMap<String, String> flattenAdditionalConfig(final JSONObject additionalConfig) throws JSONException {
        final ImmutableMap<String, String> additionalConfigMap;
        // An absent or non-object "additionalConfig" yields an empty map. A present one must
        // contain a "values" array, or getJSONArray throws and the whole parse fails.
        if (additionalConfig == null) {
            additionalConfigMap = ImmutableMap.of();
        } else {
            final JSONArray additionalPropsJsonArray = additionalConfig.getJSONArray("values");
            final ImmutableMap.Builder<String, String> additionalConfigMapBuilder = ImmutableMap.builder();
            for (int i = 0; i < additionalPropsJsonArray.length(); i++) {
                final JSONObject currentConfig = additionalPropsJsonArray.getJSONObject(i);
                // optString returns "" for a missing field. An entry without a key is therefore
                // logged and dropped, while an entry without a value is stored with "" as its
                // value.
                final String key = currentConfig.optString("key");
                final String value = currentConfig.optString("value");
                if ((TextUtils.isEmpty(key)) || (value == null)) {
                    DLog.error("Received invalid key-value mapping within the server config: {%s:%s}", key, value);
                } else {
                    additionalConfigMapBuilder.put(key, value);
                }
            }
            // ImmutableMap.Builder.build throws IllegalArgumentException if the same key appears
            // twice in "values", so duplicate keys fail the parse instead of one value winning.
            additionalConfigMap = additionalConfigMapBuilder.build();
        }
        return additionalConfigMap;
    }
}
