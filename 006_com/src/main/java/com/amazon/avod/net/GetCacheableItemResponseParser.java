/*
 * Turns a body holding an "items" array into a list of CacheableItem values, each built from an
 * entry's itemId and integer score, kept in array order. The list is returned through an anonymous
 * CacheableItemsResponse that hands back the same list instance on every call.
 */
package com.amazon.avod.net;

import com.amazon.avod.core.CacheableItem;
import com.google.common.collect.Lists;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the response from ATVMS's GetCacheableItemResponse service. The general shape of the
 * response is as follows:
 *
 * {@code
 *  {
 *     "items" : [
 *         {
 *             "score" : 55
 *             "itemId" : "B0037UW0Z0"
 *         },
 *         {
 *             "score" : 54
 *             "itemId" : "B0037UWMRC"
 *         },
 *         ...
 *      ]
 *  }
 * }
 */
public class GetCacheableItemResponseParser
        extends ATVJsonServiceResponseParser<GetCacheableItemResponseParser.CacheableItemsResponse> {

    private static final String SCORE_JSON_KEY = "score";
    private static final String ITEM_ID_JSON_KEY = "itemId";
    private static final String ITEMS_JSON_KEY = "items";

    @Override
    protected CacheableItemsResponse parseJsonBody(final JSONObject jsonObject) throws JSONException {
        final List<CacheableItem> items = Lists.newLinkedList();
        // getJSONArray, getJSONObject, getInt and getString throw JSONException when "items", an
        // entry or either field is absent or of the wrong type. One bad entry therefore fails the
        // whole parse.
        final JSONArray aggregatedItems = jsonObject.getJSONArray(ITEMS_JSON_KEY);
        for (int i = 0; i < aggregatedItems.length(); ++i) {
            final JSONObject item = aggregatedItems.getJSONObject(i);

            final int score = item.getInt(SCORE_JSON_KEY);
            final String itemId = item.getString(ITEM_ID_JSON_KEY);
            items.add(new CacheableItem(itemId, score));
        }
        // getItems returns the mutable list itself, so changes made by one caller are seen by
        // every later caller.
        return new CacheableItemsResponse() {
            @Override
            public List<CacheableItem> getItems() {
                return items;
            }
        };
    }

    public interface CacheableItemsResponse {
        List<CacheableItem> getItems();
    }

}
