package com.amazon.avod.net;

import com.amazon.avod.core.UserListMetadata;
import com.amazon.avod.core.WatchlistsResponse;
import com.google.common.collect.ImmutableList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses <code>WatchlistsResponse</code> JSON objects into a <code>WatchlistsResponse</code>
 * object.
 */
public class WatchlistResponseParser extends ATVJsonServiceResponseParser<WatchlistsResponse> {

    @Override
    protected WatchlistsResponse parseJsonBody(final JSONObject jsonBody) throws JSONException {
        return getList(jsonBody);
    }

    /**
     * Parses my list JSON objects into <code>WatchlistsResponse</code> object.
     *
     * @param jsonBody my list json body to parse
     * @return  an {@link WatchlistsResponse} object, null if the body is null
     * @throws JSONException if the watchlist JSON object format is invalid or empty
     */
    private WatchlistsResponse getList(final JSONObject jsonBody) throws JSONException {
        // A null body gives null. "listInfo" is required here, while a missing "message" becomes
        // "" and a missing "numListsInResponse" becomes 0. The count is taken as sent, not checked
        // against the array length, and entries keep their array order.
        WatchlistsResponse mWatchlistsResponse = null;

        if (jsonBody != null) {
            final String message = jsonBody.optString("message");
            final int numListsInResponse = jsonBody.optInt("numListsInResponse");

            final JSONArray listInfo = jsonBody.getJSONArray("listInfo");
            final ImmutableList.Builder<UserListMetadata> listMetadataArray = ImmutableList.builder();
            JSONObject listMetadataJSON;

            for (int index = 0; index < listInfo.length(); index++) {
                listMetadataJSON = listInfo.getJSONObject(index);
                listMetadataArray.add(UserListMetadata.fromJSON(listMetadataJSON));
            }
            mWatchlistsResponse = new WatchlistsResponse(message, listMetadataArray.build(), numListsInResponse);
        }
        return mWatchlistsResponse;
    }

}
