package com.amazon.avod.net;

import org.json.JSONObject;

/**
 * Hands back the body of a successful service answer as it is.
 */
public class JSONResponseParser extends ATVJsonServiceResponseParser<JSONObject> {

    @Override
    protected JSONObject parseJsonBody(final JSONObject jsonBody) {
        return jsonBody;
    }
}
