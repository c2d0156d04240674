package com.amazon.avod.media.service;

import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.net.ATVJsonServiceResponseParser;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Reads the content URLs of a URL vending answer. A URL is an object
 * {@code {"url": ..., "urlSetId": ..., "encodeId": ..., "cdn": ...}}; the URL set id becomes the
 * content URL's session id.
 */
abstract class ContentUrlsParserBase extends ATVJsonServiceResponseParser<List<ContentUrl>> {
    static final String URLS = "urls";
    static final String URL = "url";
    static final String URL_SET_ID = "urlSetId";
    static final String ENCODE_ID = "encodeId";
    static final String CDN = "cdn";

    /**
     * Reads an array of URL objects; fields missing from a URL are taken from the defaults.
     */
    @Nonnull
    protected static List<ContentUrl> parseUrls(@Nullable final JSONArray urls, @Nullable final String defaultUrlSetId,
            @Nullable final String defaultEncodeId) throws JSONException {
        final ImmutableList.Builder<ContentUrl> result = ImmutableList.builder();
        if (urls == null) {
            return result.build();
        }
        for (int i = 0; i < urls.length(); i++) {
            final JSONObject url = urls.getJSONObject(i);
            result.add(new ContentUrl(url.getString(URL),
                    optString(url, URL_SET_ID, defaultUrlSetId),
                    optString(url, ENCODE_ID, defaultEncodeId),
                    optString(url, CDN, null)));
        }
        return result.build();
    }

    @Nullable
    protected static String optString(@Nonnull final JSONObject object, @Nonnull final String key,
            @Nullable final String fallback) {
        return object.has(key) && !object.isNull(key) ? object.optString(key) : fallback;
    }
}
