package com.amazon.avod.drm.playready;

import com.amazon.avod.core.AVODRemoteException;
import com.google.common.collect.ImmutableList;

import org.apache.http.HttpException;
import org.json.JSONObject;

/**
 * Implementations talk to the licensing endpoint named by ascendEndpointUrl. Remote or licensing
 * failures and HTTP failures are declared as separate checked exceptions, and useStaging is passed
 * as a String, not a boolean.
 */
public interface PlayReadyLicenseAcquirer {
    /**
     * Acquires PlayReady licenses for the given content identifiers.
     *
     * @param playReadyContentIdentifiers which can be either an ASIN or a Playready header (or both) to uniquely identify the license
     * @param token is a string representing the user's token.
     * @param ascendEndpointUrl base URL for the licensing server.
     * @param returnPlayReadyErrors set to true if you want to retrieve an error map from the response, false otherwise
     * @param useStaging staging/production endpoint selection
     * @return JSON representation of the licenses that were acquired
     * @throws AVODRemoteException on a remote or licensing error
     * @throws HttpException on an HTTP error
     */
    JSONObject getPlayReadyLicense(ImmutableList<PlayReadyContentIdentifier> playReadyContentIdentifiers, String token, String ascendEndpointUrl, boolean returnPlayReadyErrors, String useStaging) throws AVODRemoteException, HttpException;
}
