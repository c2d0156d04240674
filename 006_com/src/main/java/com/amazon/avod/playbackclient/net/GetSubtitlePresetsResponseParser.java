package com.amazon.avod.playbackclient.net;

import com.amazon.avod.net.ATVJsonServiceResponseParser;
import com.amazon.avod.playbackclient.subtitle.SubtitlePresets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the answer of the subtitle/GetPresets service: its body maps each preset's name to the
 * preset.
 */
public class GetSubtitlePresetsResponseParser extends ATVJsonServiceResponseParser<SubtitlePresets> {
    @Override
    protected SubtitlePresets parseJsonBody(final JSONObject jsonBody) throws JSONException {
        if (jsonBody == null) {
            throw new JSONException("GetPresets answer has no body");
        }
        return SubtitlePresets.fromJson(jsonBody);
    }
}
