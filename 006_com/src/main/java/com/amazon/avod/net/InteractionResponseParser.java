/*
 * Takes the "message" and "type" strings from the body's "result" object. It then URL-encodes the
 * whole body's JSON text as UTF-8 and packs all three values into an InteractionResponse.
 */
package com.amazon.avod.net;

import com.amazon.avod.core.InteractionResponse;
import com.amazon.avod.util.DLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a response representing user interaction.
 *
 * The structure of the JSON body is as follows:
 * {@code
 *  {
 *      "result": {
 *          "message": "...",
 *          "type": "SUCCESS",
 *          ...
 *      },
 *      ...
 *  }
 *  }
 *
 */
public class InteractionResponseParser extends ATVJsonServiceResponseParser<InteractionResponse> {
    private static final String ENCODING = "UTF-8";

    @Override
    protected InteractionResponse parseJsonBody(final JSONObject body) throws JSONException {
        InteractionResponse interactionResponse = null;
        final JSONObject result = body.getJSONObject("result");
        String message = result.getString("message");
        String type = result.getString("type");
        String urlEncodedBody;

        // Removing "message" changes the passed-in body, so the encoded text carries every field
        // except the message, which is already passed separately.
        result.remove("message");
        try {
            urlEncodedBody = URLEncoder.encode(body.toString(), ENCODING);
            interactionResponse =  new InteractionResponse(message, type, urlEncodedBody);
        } catch (UnsupportedEncodingException e) {
            DLog.errorf("Encoding type unsupported: %s", ENCODING);
        }

        // Null only when the UTF-8 encoding lookup fails, which is logged first.
        return interactionResponse;
    }
}
