/*
 * Wraps the body's required "message" string in a SmartlistContentActionResponse; getString throws
 * JSONException when that field is missing.
 */
package com.amazon.avod.net;

import com.amazon.avod.core.SmartlistContentActionResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for parsing the response from the Content Actions API.
 */
public class SmartlistContentActionResponseParser extends ATVJsonServiceResponseParser<SmartlistContentActionResponse> {

    @Override
    protected SmartlistContentActionResponse parseJsonBody(final JSONObject jsonObject) throws JSONException {

        return new SmartlistContentActionResponse(jsonObject.getString("message"));
    }

}
