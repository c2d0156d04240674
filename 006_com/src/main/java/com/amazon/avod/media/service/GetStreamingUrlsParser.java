package com.amazon.avod.media.service;

import com.amazon.avod.content.urlvending.ContentUrl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * Reads the answer of GetStreamingUrls and GetStreamingTrailerUrls: {"urls": [URL, ...]} (see {@link ContentUrlsParserBase}).
 */
class GetStreamingUrlsParser extends ContentUrlsParserBase {
    @Override
    protected List<ContentUrl> parseJsonBody(final JSONObject jsonBody) throws JSONException {
        if (jsonBody == null) {
            return Collections.emptyList();
        }
        return parseUrls(jsonBody.optJSONArray(URLS), null, null);
    }
}
