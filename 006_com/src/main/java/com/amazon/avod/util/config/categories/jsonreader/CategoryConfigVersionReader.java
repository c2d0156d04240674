/*
 * Classifies a categorization response by whether its top-level categories array contains a home
 * root node. The result is VERSION_2 if it does, VERSION_1 if it does not, and UNKNOWN when the
 * array or one of its entries cannot be read. The id is matched ignoring case, and the scan stops
 * at the first match.
 */
package com.amazon.avod.util.config.categories.jsonreader;

import com.amazon.avod.util.DLog;
import com.amazon.avod.util.json.JsonObjectParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This reader will understand the format of the categorization response
 * received from the service and determine which logic to use for parsing it.
 */
public class CategoryConfigVersionReader implements JsonObjectParser<CategoryConfigVersionReader.CategoryConfigVersion> {

    public static final String HOME_ROOT_ID = "home_root_sections";

    @Override
    public CategoryConfigVersion parseJsonObject(final JSONObject body) {
        try {
            final JSONArray titleResults = body.getJSONArray("categories");
            final int numCategoryTitles = titleResults.length();

            boolean hasHomeRootNode = false;
            for (int index = 0; index < numCategoryTitles; index++) {
                final JSONObject category = titleResults.getJSONObject(index);
                final String rootNodeId = category.optString("id");
                if (HOME_ROOT_ID.equalsIgnoreCase(rootNodeId)) {
                    hasHomeRootNode = true;
                    break;
                }
            }

            // An empty categories array counts as VERSION_1.
            return hasHomeRootNode ? CategoryConfigVersion.VERSION_2 : CategoryConfigVersion.VERSION_1;
        } catch (JSONException e) {
            // JSON errors are logged and handled here, so callers never get a JSONException from
            // this method.
            DLog.exception(e, "JSON parsing error when reading category config root node");
            return CategoryConfigVersion.UNKNOWN;
        }
    }

    public enum CategoryConfigVersion {
        VERSION_1,
        VERSION_2,
        UNKNOWN
    }
}
