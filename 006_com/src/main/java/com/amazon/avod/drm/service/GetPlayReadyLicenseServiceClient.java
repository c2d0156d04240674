/*
 * Sends a PlayReady license challenge to the drm/GetPlayReadyLicense endpoint as a POST and
 * returns the parsed JSON reply. The constructor builds one HTTP client with a JSON response
 * parser, the aggressive policy and no retries. getPlayReadyLicense flattens the content
 * identifiers into two comma-joined lists through setAsinKeyIdLists. It then adds the version,
 * consumption type, challenge and second-download flag and executes the request under the given
 * customer id.
 */
package com.amazon.avod.drm.service;

import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.drm.playready.PlayReadyContentIdentifier;
import com.amazon.avod.http.service.HttpServiceClient;
import com.amazon.avod.http.service.HttpServiceClientRequest;
import com.amazon.avod.http.service.HttpServiceClientRequestBuilder;
import com.amazon.avod.net.JSONResponseParser;
import com.amazon.avod.service.HttpCallerBuilder;
import com.amazon.avod.service.HttpServiceClientBuilder;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;
import org.json.JSONObject;

public class GetPlayReadyLicenseServiceClient {
    private static final String NAME = "GetPlayReadyLicense";
    private static final String URI = "drm/GetPlayReadyLicense";

    /**
     * Built once in the constructor and reused by every getPlayReadyLicense call on this instance.
     */
    private final HttpServiceClient<JSONObject> mServiceClient;

    public GetPlayReadyLicenseServiceClient() {
        // The getPlayReadyLicense operation is not retried
        mServiceClient = HttpServiceClientBuilder.<JSONObject>newBuilder()
            .withName(NAME)
            .withResponseParser(new JSONResponseParser())
            .withAggressivePolicy()
            .withNoRetryClient()
            .withRequestBuilder(URI, HttpCallerBuilder.HttpRequestType.POST)
            .build();
    }

    /**
     * Requests PlayReady licenses for the given content using the given challenge
     *
     * @param contentIdentifiers contains the ASIN (Amazon Standard Identification Number)
     *            and KeyId pairs for which PlayReady licenses should be returned
     * @return {@link JSONObject} containing the service response
     * @throws HttpException if the request to the service fails
     * @throws AVODRemoteException if the service returns an error
     */
    public JSONObject getPlayReadyLicense(final ImmutableList<PlayReadyContentIdentifier> contentIdentifiers,
                                          final String consumptionType,
                                          final String base64EncodedChallenge,
                                          final boolean isSecondLicenseRequest,
                                          final String customerId)
            throws AVODRemoteException, HttpException {
        final Map<String,String> parameters = Maps.newHashMap();
        // The two list keys go in first; the keys added after them are different, so nothing
        // overwrites them.
        setAsinKeyIdLists(contentIdentifiers, parameters);
        parameters.put("version", "2");
        parameters.put("consumptionType", consumptionType);
        parameters.put("challenge", base64EncodedChallenge);
        // Boolean.toString sends the flag as the text "true" or "false".
        parameters.put("isSecondDownload", Boolean.toString(isSecondLicenseRequest));

        // The customer id override travels with the request itself, so the same client instance
        // can serve calls for different customers.
        final HttpServiceClientRequest httpServiceClientRequest =
            HttpServiceClientRequestBuilder.newBuilder()
                .withRequestParameters(parameters)
                .withCustomerIdOverride(customerId)
                .build();

        // The JSON response parser turns the reply body into the returned JSONObject; failures
        // surface as the declared exceptions.
        return mServiceClient.execute(httpServiceClientRequest);
    }

    /**
     * Builds two parallel lists so the nth ASIN and the nth KeyId belong to the same identifier.
     * For example, (A1, K1) and (A2, null) give asinList "A1,A2" and keyIdList "K1,", because
     * useForNull renders a null as an empty entry. An empty input gives an empty string for both
     * keys.
     */
    @VisibleForTesting
    static void setAsinKeyIdLists(final ImmutableList<PlayReadyContentIdentifier> contentIdentifiers,
                                  final Map<String, String> parameters) {
        final List<String> asinList = Lists.newArrayList();
        final List<String> keyIdList = Lists.newArrayList();
        final Joiner joiner = Joiner.on(",").useForNull("");

        for (PlayReadyContentIdentifier identifier : contentIdentifiers) {
            asinList.add(identifier.getAsin());
            keyIdList.add(identifier.getKeyId());
        }

        parameters.put("asinList", joiner.join(asinList));
        parameters.put("keyIdList", joiner.join(keyIdList));
    }
}
