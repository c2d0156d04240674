package com.amazon.avod.net;

import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemContainer;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.core.UserListMetadata;
import com.amazon.avod.core.WatchlistResponse;
import com.google.common.annotations.VisibleForTesting;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses <code>WatchlistResponse</code> JSON objects into a <code>WatchlistResponse</code> object.
 */
public class WatchlistParser extends ATVJsonServiceResponseParser<WatchlistResponse> {

    /**
     * Parses the title list from the same body that the list metadata comes from.
     */
    private final TitleResponseParser mTitleResponseParser;

    public WatchlistParser(final ItemFactory itemFactory) {
        this(new TitleResponseParser(itemFactory));
    }

    /**
     * Lets tests supply their own title parser.
     */
    @VisibleForTesting
    WatchlistParser(final TitleResponseParser titleResponseParser) {
        mTitleResponseParser = titleResponseParser;
    }

    @Override
    protected WatchlistResponse parseJsonBody(final JSONObject jsonBody) throws JSONException {
        return getWatchlist(jsonBody);
    }

    /**
     * Parses my list JSON objects into <code>Watchlist</code> object.
     *
     * @param jsonBody My list json body to parse
     * @return  a <code>Watchlist</code> object.
     * @throws JSONException if the watchlist JSON object format is invalid or empty
     */
    private WatchlistResponse getWatchlist(final JSONObject jsonBody) throws JSONException {
        // "listInfo" is optional, and when it is absent the metadata stays null. The title list is
        // always parsed from the whole body, and any JSONException it throws propagates unchanged.
        UserListMetadata mListMetadata = null;
        final JSONObject listMetadataJson = jsonBody.optJSONObject("listInfo");
        if (listMetadataJson != null) {
            mListMetadata = UserListMetadata.fromJSON(listMetadataJson);
        }

        /*
         * Retrieve the title list
         */
        ItemContainer<Item> pagedTitleList = mTitleResponseParser.parseJsonBody(jsonBody);

        return new WatchlistResponse(mListMetadata, pagedTitleList);
    }
}
