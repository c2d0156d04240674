/*
 * Splits the config's top-level categories array into home sections, left panel, right panel and
 * browse categories. Each root node is handed by its id to its own reader, and the results are
 * bundled into a CategoryConfigResult. Any node whose id is none of the three panel roots is tried
 * as a browse category. The custom toggle filter id is only forwarded to the browse parser, so it
 * must be set before parseJsonObject is called.
 */
package com.amazon.avod.util.config.categories.jsonreader;

import com.amazon.avod.client.navigation.NavigationTreeModel;
import com.amazon.avod.rightpanel.gclfallback.RightPanelModel;
import com.amazon.avod.rightpanel.gclfallback.RightPanelModelParser;
import com.amazon.avod.util.CategoryConfigResult;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.config.categories.BrowseCategoriesConfig;
import com.amazon.avod.util.config.categories.BrowseCategory;
import com.amazon.avod.util.config.categories.HomeSectionsConfig;
import com.amazon.avod.util.json.JsonObjectParser;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON config.
 */
public class CategoryConfigParser implements JsonObjectParser<CategoryConfigResult> {
    private static final String HOME_ROOT_ID = "home_root_sections";
    private static final String LEFT_PANEL_ROOT_ID = "left_panel_root";
    private static final String RIGHT_PANEL_ROOT_ID = "right_panel_root";

    private final HomeSectionsConfigReader mHomeSectionsConfigParser = new HomeSectionsConfigReader();
    private final BrowseCategoryParser mBrowseCategoryParser = new BrowseCategoryParser();
    private final LeftPanelConfigReader mLeftPanelConfigParser = new LeftPanelConfigReader();
    private final RightPanelModelParser mRightPanelModelParser = new RightPanelModelParser();

    public void setCustomToggleFilterId(final String customToggleFilterId) {
        mBrowseCategoryParser.setCustomToggleFilterId(customToggleFilterId);
    }

    @Override
    public CategoryConfigResult parseJsonObject(final JSONObject object) throws JSONException {
        // A missing categories array throws JSONException rather than returning null.
        final JSONArray titleResults = object.getJSONArray("categories");
        final int numCategoryTitles = titleResults.length();

        HomeSectionsConfig homeConfig = null;
        NavigationTreeModel navigationPanelModel = null;
        // The right panel starts as an empty model, so the result carries one even when no right
        // panel root exists. The left panel stays null in that case.
        RightPanelModel rightPanelModel = new RightPanelModel(ImmutableList.of());
        final List<BrowseCategory> browseCategories = new ArrayList<>(numCategoryTitles);
        for (int index = 0; index < numCategoryTitles; index++) {
            final JSONObject category = titleResults.getJSONObject(index);
            final String rootNodeId = category.optString("id");

            // We hit home sections config
            if (HOME_ROOT_ID.equals(rootNodeId)) {
                // If a root id appears more than once, the result from the last matching node is
                // kept.
                homeConfig = mHomeSectionsConfigParser.parseJsonObject(category);
            }
            // We hit left panel config
            else if (LEFT_PANEL_ROOT_ID.equals(rootNodeId)) {
                navigationPanelModel = mLeftPanelConfigParser.parseJsonObject(category);
            }
            // We hit right panel config
            else if (RIGHT_PANEL_ROOT_ID.equals(rootNodeId)) {
                rightPanelModel = mRightPanelModelParser.parseJsonObject(category);
            }
            // We look at browse categories (movies and TV shows)
            else {
                final BrowseCategory browseCategory = mBrowseCategoryParser.parseJsonObject(category);
                // Browse nodes that the browse parser rejects are dropped without a log here, so
                // the list can end up empty. The rest keep the order of the array.
                if (browseCategory != null) {
                    browseCategories.add(browseCategory);
                }
            }
        }

        final CategoryConfigResult result;
        // Home sections are the only required root. Without them the whole result is null, even if
        // browse categories or panels were read.
        if (homeConfig != null) {
            DLog.logf("Creating category config with %d sections.", homeConfig.getSections().size());
            final BrowseCategoriesConfig browseConfig = new BrowseCategoriesConfig(browseCategories);
            result = new CategoryConfigResult(homeConfig, browseConfig, navigationPanelModel, rightPanelModel);
        } else {
            DLog.warn("Browse structure contained no home screen data.");
            result = null;
        }
        return result;
    }

}
