package com.amazon.avod.net;

import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemContainer;
import com.amazon.avod.core.ItemContainerImpl;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a page of titles: {@code {"titles": [...], "totalResults": n, "endIndex": m}}. Each
 * title becomes an {@link Item} through the item factory. "endIndex" is the index after the last
 * title of the page; when it is missing it is counted from "startIndex" (0 if absent) and the
 * titles on the page.
 */
public class TitleResponseParser extends ATVJsonServiceResponseParser<ItemContainer<Item>> {

    private static final String TITLES = "titles";
    private static final String TOTAL_RESULTS = "totalResults";
    private static final String START_INDEX = "startIndex";
    private static final String END_INDEX = "endIndex";

    private final ItemFactory mItemFactory;

    public TitleResponseParser(@Nonnull final ItemFactory itemFactory) {
        mItemFactory = Preconditions.checkNotNull(itemFactory, "itemFactory");
    }

    @Override
    public ItemContainer<Item> parseJsonBody(final JSONObject jsonBody) throws JSONException {
        if (jsonBody == null) {
            throw new JSONException("Missing response body");
        }
        final JSONArray titles = jsonBody.optJSONArray(TITLES);
        final List<Item> items = Lists.newArrayList();
        if (titles != null) {
            for (int i = 0; i < titles.length(); i++) {
                final JSONObject title = titles.optJSONObject(i);
                if (title == null) {
                    DLog.warnf("Skipping title %s: not a JSON object", i);
                    continue;
                }
                items.add(mItemFactory.fromJSON(title));
            }
        }
        final int totalResults = jsonBody.optInt(TOTAL_RESULTS, items.size());
        final int endIndex = jsonBody.optInt(END_INDEX, jsonBody.optInt(START_INDEX, 0) + items.size());
        return new ItemContainerImpl(items, null, totalResults, endIndex);
    }
}
