package com.amazon.avod.contentrestriction.service;

import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.http.service.HttpServiceClient;
import com.amazon.avod.net.ATVServiceResponseParser;
import com.amazon.avod.service.HttpCallerBuilder;
import com.amazon.avod.service.HttpServiceClientBuilder;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link ValidatePinServiceClient} which can be used to indicate whether pin is valid.
 */
public class ValidatePinServiceClient {

    private static final String URI = "link/ValidatePin";
    private static final String NAME = "ValidatePin";
    private static final String VERSION_NUMBER = "2";

    private final PinValidityParser mPinValidityParser = new PinValidityParser();
    /**
     * Needs mPinValidityParser to be assigned already, so that field must stay declared above this
     * one. Each call is sent once, with no retry.
     */
    private final HttpServiceClient<Boolean> mServiceClient = HttpServiceClientBuilder.newBuilder().withName(NAME)
        .withResponseParser(mPinValidityParser).withAggressivePolicy().withNoRetryClient().withRequestBuilder(URI, HttpCallerBuilder.HttpRequestType.GET).build();

    /**
     * Makes the Http call to the validate pin service using the configured URI and
     * version number.
     * 
     * @param pin
     *            The pin to validate. Cannot be null.
     * @return returns whether the pin is valid
     * @throws HttpException,
     *             thrown if anything goes wrong with the http call
     * @throws AVODRemoteException
     *             thrown if service returns an error response
     * @throws JSONException
     *             thrown if JSON is not formatted properly
     */
    public boolean getValidatePinResult(@Nonnull final String pin) throws AVODRemoteException, HttpException, JSONException {

        // The request always sends the raw pin plus version "2" as query parameters.
        final Map<String, String> parameters = Maps.newHashMap();
        parameters.put("pin", pin);
        parameters.put("version", VERSION_NUMBER);

        return mServiceClient.execute(parameters);
    }

    @VisibleForTesting
    static class PinValidityParser implements ATVServiceResponseParser<Boolean> {

        @Override
        public Boolean parseResponse(@Nonnull final String response) throws AVODRemoteException {
            Preconditions.checkNotNull(response, "null response");
            try {
                final JSONObject doc = new JSONObject(response);
                final JSONObject message = doc.getJSONObject("message");
                // optString gives "" when statusCode is absent, so only an explicit "ERROR" is
                // treated as a server error. The whole document is passed along to the exception.
                if ("ERROR".equals(message.optString("statusCode"))) {
                    throw new AVODRemoteException(doc);
                }
                // Throws JSONException if "body" is missing or not a boolean, and that is wrapped
                // below.
                final Boolean isSuccess = message.getBoolean("body");
                return isSuccess;

            } catch (final JSONException e) {
                // Every JSON problem, including a missing "message" object, reaches the caller as
                // AVODRemoteException, never as JSONException.
                throw new AVODRemoteException("Unable to parse JSON response from server", e);
            }
        }
    }
}
