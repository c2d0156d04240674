package com.amazon.avod.util;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Helpers for {@link JSONObject}s.
 */
public final class JSONUtils {
    private JSONUtils() {
    }

    /**
     * @param json JSON text of an object, or null
     * @param fallback the object to answer when the text is null, empty or not a JSON object
     * @return the parsed object, or the fallback
     */
    public static JSONObject toJsonObject(@Nullable final String json, @Nullable final JSONObject fallback) {
        if (Strings.isNullOrEmpty(json)) {
            return fallback;
        }
        try {
            return new JSONObject(json);
        } catch (final JSONException e) {
            DLog.warnf("Cannot parse JSON object (%s); using the fallback", e.getMessage());
            return fallback;
        }
    }

    /**
     * Removes the keys whose value is JSON null, so that the {@code opt...} readers answer their
     * defaults for them.
     *
     * @param jsonObject the object to clean, changed in place
     */
    public static void removeNullValuesFromJSONObject(@Nonnull final JSONObject jsonObject) {
        final List<String> nullKeys = Lists.newArrayList();
        final Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            if (jsonObject.isNull(key)) {
                nullKeys.add(key);
            }
        }
        for (final String key : nullKeys) {
            jsonObject.remove(key);
        }
    }

    /**
     * @param map keys and values to write (values as their string form; null values are left out)
     * @return the map as JSON object text
     */
    @Nonnull
    public static String getMapAsJsonString(@Nonnull final Map<String, ?> map) {
        final JSONObject jsonObject = new JSONObject();
        try {
            for (final Map.Entry<String, ?> entry : map.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    jsonObject.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        } catch (final JSONException e) {
            throw new IllegalArgumentException("Cannot write the map as JSON", e);
        }
        return jsonObject.toString();
    }

    /**
     * Reads back a body written by {@link #getMapAsJsonString(Map)}.
     *
     * @param body JSON object text
     * @return its keys and the string forms of its values; empty if the text is not a JSON object
     */
    @Nonnull
    public static Map<String, String> transformStringBodyToHash(@Nullable final String body) {
        final Map<String, String> map = Maps.newLinkedHashMap();
        final JSONObject jsonObject = toJsonObject(body, null);
        if (jsonObject == null) {
            return map;
        }
        final Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            if (!jsonObject.isNull(key)) {
                map.put(key, jsonObject.optString(key));
            }
        }
        return map;
    }
}
