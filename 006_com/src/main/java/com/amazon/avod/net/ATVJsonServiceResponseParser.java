package com.amazon.avod.net;

import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.util.DLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the parsers for the JSON answers of the middleware services, which have the form
 * {@code {"statusCode":"SUCCESS", "metadata": {}, "body": {}}}. An answer whose status is
 * {@link ATVServiceResponseParser.STATUS_CODE#ERROR} is thrown as an {@link AVODRemoteException}
 * carrying the whole answer; otherwise the body goes to {@link #parseJsonBody(JSONObject)}.
 *
 * @param <T> the type to parse the response to
 */
public abstract class ATVJsonServiceResponseParser<T> implements ATVServiceResponseParser<T> {

    @Override
    public T parseResponse(final String serverResponse) throws AVODRemoteException {
        final JSONObject response;
        try {
            response = new JSONObject(serverResponse);
        } catch (final JSONException e) {
            throw new AVODRemoteException("Response is not a JSON object", e);
        }

        if (STATUS_CODE.ERROR.equals(response.optString(MESSAGE_FIELD.STATUS))) {
            DLog.warnf("Service returned an error: %s", DLog.sanitize_avod_message(response.optString("message")));
            throw new AVODRemoteException(response);
        }

        try {
            return parseJsonBody(response.optJSONObject(MESSAGE_FIELD.BODY));
        } catch (final JSONException e) {
            throw new AVODRemoteException("Malformed response body", e);
        }
    }

    /**
     * Parses the body of a successful answer.
     *
     * @param jsonBody the "body" object of the answer; null if the answer has none.
     * @return the parsed result.
     * @throws JSONException if the body does not have the expected form.
     */
    protected abstract T parseJsonBody(JSONObject jsonBody) throws JSONException;
}
