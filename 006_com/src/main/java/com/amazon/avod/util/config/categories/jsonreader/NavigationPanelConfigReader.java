/*
 * Base for navigation JSON readers: holds the attribute names that subclasses share and turns an
 * item's linkActions array into a LinkAction through a private LinkActionReader.
 */
package com.amazon.avod.util.config.categories.jsonreader;

import com.amazon.avod.client.navigation.NavigationTreeModel;
import com.amazon.avod.util.config.categories.LinkAction;
import com.amazon.avod.util.json.JsonObjectParser;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base class for navigation configuration readers. Contains common definitions for
 * attributes in Nav config JSON.
 */
public abstract class NavigationPanelConfigReader implements JsonObjectParser<NavigationTreeModel> {

    protected static final String ITEM_ID_ATTRIBUTE = "id";
    protected static final String ITEM_REF_TAG_ATTRIBUTE = "refTag";
    protected static final String ITEM_TYPE_ATTRIBUTE = "type";
    protected static final String ITEM_TITLE_ATTRIBUTE = "title";
    protected static final String ITEM_LINK_ACTION_ATTRIBUTE = "linkActions";

    private final LinkActionReader mLinkActionReader = new LinkActionReader();

    @Nullable
    protected LinkAction parseLinkAction(final JSONObject item) throws JSONException {
        final JSONArray linkActionsArray = item.optJSONArray(ITEM_LINK_ACTION_ATTRIBUTE);
        LinkAction action = null;
        // Only the first element of linkActions is used, and later ones are ignored. A missing or
        // empty array gives null.
        if (null != linkActionsArray && 0 != linkActionsArray.length()) {
            final JSONObject linkActionJson = linkActionsArray.getJSONObject(0);
            final String linkActionType = linkActionJson.optString("type");
            // A missing type reads as an empty string, which is not supported, so the result stays
            // null. Checking first also skips the reader's log line. A malformed supported link
            // still throws JSONException, and a supported one may still parse to null.
            if (mLinkActionReader.isLinkSupported(linkActionType)) {
                action = mLinkActionReader.parseJsonObject(linkActionJson);
            }
        }
        return action;
    }

}
