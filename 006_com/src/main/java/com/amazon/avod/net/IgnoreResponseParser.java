package com.amazon.avod.net;

import org.json.JSONObject;

/**
 * Checks a service answer for an error and otherwise ignores its body.
 */
public class IgnoreResponseParser extends ATVJsonServiceResponseParser<Void> {

    @Override
    protected Void parseJsonBody(final JSONObject jsonBody) {
        return null;
    }
}
