package com.amazon.avod.media.service;

import com.amazon.avod.content.urlvending.ContentUrl;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Reads the answer of GetStreamingUrlSets: {@code {"urlSets": [{"urlSetId": ..., "encodeId": ...,
 * "urls": [URL, ...]}, ...]}}. Every URL of a set is one content URL with the set's id as its
 * session id, in the order given.
 */
class GetStreamingUrlSetsParser extends ContentUrlsParserBase {
    static final String URL_SETS = "urlSets";

    @Override
    protected List<ContentUrl> parseJsonBody(final JSONObject jsonBody) throws JSONException {
        final ImmutableList.Builder<ContentUrl> result = ImmutableList.builder();
        final JSONArray urlSets = jsonBody == null ? null : jsonBody.optJSONArray(URL_SETS);
        if (urlSets == null) {
            return result.build();
        }
        for (int i = 0; i < urlSets.length(); i++) {
            final JSONObject urlSet = urlSets.getJSONObject(i);
            result.addAll(parseUrls(urlSet.optJSONArray(URLS), optString(urlSet, URL_SET_ID, null),
                    optString(urlSet, ENCODE_ID, null)));
        }
        return result.build();
    }
}
