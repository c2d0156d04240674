/*
 * Converts left-panel JSON into a NavigationTreeModel of NavigationPaneItems, read from the
 * categories array nested inside the first element of the outer categories array. Each item needs
 * a title and a type string, and the type is looked up in TYPE_MAPPING. Items with unmapped types
 * are skipped. So are items whose type is in REQUIRE_LINK_ACTION_TYPES when the inherited
 * parseLinkAction gives null. Missing or empty arrays produce an empty model rather than null.
 */
package com.amazon.avod.util.config.categories.jsonreader;

import static com.amazon.avod.client.navigation.NavigationPaneItem.NavigationItemType.DOWNLOAD;
import static com.amazon.avod.client.navigation.NavigationPaneItem.NavigationItemType.HEADER;
import static com.amazon.avod.client.navigation.NavigationPaneItem.NavigationItemType.NORMAL;
import static com.amazon.avod.client.navigation.NavigationPaneItem.NavigationItemType.REFINE;
import static com.amazon.avod.client.navigation.NavigationPaneItem.NavigationItemType.SECOND_SCREEN;
import static com.amazon.avod.client.navigation.NavigationPaneItem.NavigationItemType.YOUR_VIDEO_LIBRARY;

import com.amazon.avod.client.navigation.NavigationPaneItem;
import com.amazon.avod.client.navigation.NavigationPaneItem.NavigationItemType;
import com.amazon.avod.client.navigation.NavigationTreeModel;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.config.categories.LinkAction;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.EnumSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON given for the left navigation panel in an unmodifiable {@link NavigationTreeModel}.  This has a
 * restriction over the base class in that it must have a type, and must have a link action if it's of certain types.
 */
public final class LeftPanelConfigReader extends NavigationPanelConfigReader {
    /**
     * Keys are matched exactly against the type string; any type not listed, including a
     * differently cased one, causes the item to be skipped.
     */
    private static final ImmutableMap<String, NavigationItemType> TYPE_MAPPING = ImmutableMap.<String, NavigationItemType>builder()
                .put("header", HEADER)
                .put("normal", NORMAL)
                .put("download", DOWNLOAD)
                .put("second_screen", SECOND_SCREEN)
                .put("your_video_library", YOUR_VIDEO_LIBRARY)
                .put("refine", REFINE)
                .build();

    /**
     * Only these types are dropped when their link action is null; header, second-screen and
     * refine items are kept without one.
     */
    private static final Set<NavigationItemType> REQUIRE_LINK_ACTION_TYPES = EnumSet.of(NORMAL, DOWNLOAD, YOUR_VIDEO_LIBRARY);

    @Override
    public NavigationTreeModel parseJsonObject(final JSONObject leftPanelRoot) throws JSONException {
        final JSONArray leftPanelRootArray = leftPanelRoot.optJSONArray("categories");
        NavigationTreeModel model;
        // The length check guards the getJSONObject(0) call below, which would otherwise throw on
        // an empty array.
        if ((leftPanelRootArray == null) || (leftPanelRootArray.length() == 0)) {
            DLog.warn("No navigation items in left panel root");
            model = NavigationTreeModel.newEmptyModel();
        } else {
            final JSONArray navItemsArray = leftPanelRootArray.getJSONObject(0).optJSONArray("categories");
            if ((navItemsArray == null) || (navItemsArray.length() == 0)) {
                DLog.warn("Empty navigation list");
                model = NavigationTreeModel.newEmptyModel();
            } else {
                final ImmutableList.Builder<NavigationPaneItem> navigationListBuilder =  ImmutableList.builder();
                for (int i = 0; i < navItemsArray.length(); i++) {
                    final JSONObject navItemJson = navItemsArray.getJSONObject(i);
                    // getString throws JSONException when the title is missing, so one untitled
                    // item aborts the whole panel parse instead of skipping just that item.
                    final String itemTitle = Preconditions.checkNotNull(navItemJson.getString("title"));
                    final String itemRefTag = navItemJson.optString("refTag", "");
                    final String itemId = navItemJson.optString("id", "");

                    // As with the title, a missing type throws out of the method; only a type that
                    // is present but unmapped is skipped with a warning.
                    final String itemTypeLookup = Preconditions.checkNotNull(navItemJson.getString("type"));
                    final NavigationItemType itemType = TYPE_MAPPING.get(itemTypeLookup);
                    if (itemType == null) {
                        DLog.warnf("received an invalid navigation item type value: %s", itemTypeLookup);
                        continue;
                    }

                    final LinkAction linkAction = this.parseLinkAction(navItemJson);

                    if (!this.shouldNavItemBeAdded(linkAction, itemType)) {
                        continue;
                    }

                    final NavigationPaneItem.NavigationPaneItemBuilder navItemBuilder = new NavigationPaneItem.NavigationPaneItemBuilder();
                    navItemBuilder.setId(itemId).setType(itemType).setTitle(itemTitle).setRefTag(itemRefTag).setLinkAction(linkAction);
                    // Kept items are appended in their JSON order, and the built list cannot be
                    // modified.
                    navigationListBuilder.add(navItemBuilder.build());
                }
                model = new NavigationTreeModel(navigationListBuilder.build());
            }
        }

        return model;
    }

    private boolean shouldNavItemBeAdded(final LinkAction linkAction, final NavigationItemType itemType) {
        // Example: a NORMAL item with a null link action returns false and is dropped, while a
        // HEADER item with a null link action returns true and is kept.
        return !REQUIRE_LINK_ACTION_TYPES.contains(itemType) || linkAction != null;
    }
}
