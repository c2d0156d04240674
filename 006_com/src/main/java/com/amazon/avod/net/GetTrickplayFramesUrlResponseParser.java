package com.amazon.avod.net;

import com.amazon.avod.util.DLog;
import com.google.common.base.Strings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the response from ATVMS's GetTrickplayURL service.
 *
 * The general shape of the response is as follows:
 * {
 *      "frameImagesURLInfo" : [
 *      {
 *           "url" : "...",
 *           ...
 *      },
 *      ...
 *  ]
 * }
 *
 * Note that this parser ignores all but the first element in the array.
 */
public class GetTrickplayFramesUrlResponseParser
        extends ATVJsonServiceResponseParser<GetTrickplayFramesUrlResponseParser.TrickPlayServerResponse> {

    private static final String INFO_ATTRIBUTE = "frameImagesURLInfo";
    private static final String URL_ATTRIBUTE = "url";

    /**
     * "frameImagesURLInfo" must be present even when it is empty. An empty array or an empty first
     * "url" yields a null URL, so callers see null rather than "". If there is a first element it
     * must hold a "url" string, or parsing throws.
     */
    @Override
    protected TrickPlayServerResponse parseJsonBody(final JSONObject jsonObject) throws JSONException {
        final String url;
        final JSONArray frameUrlInfoArr = jsonObject.getJSONArray(INFO_ATTRIBUTE);

        if (frameUrlInfoArr.length() > 0) {
            url = Strings.emptyToNull(frameUrlInfoArr.getJSONObject(0).getString(URL_ATTRIBUTE));
        } else {
            DLog.warn("No frame url information for this title");
            url = null;
        }

        return new TrickPlayServerResponse() {
            @Override
            public String getUrl() {
                return url;
            }
        };
    }

    public interface TrickPlayServerResponse {
        String getUrl();
    }
}
