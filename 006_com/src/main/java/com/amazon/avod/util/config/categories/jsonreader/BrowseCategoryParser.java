/*
 * Turns one top-level browse node from the category config into a BrowseCategoryImpl, or returns
 * null when the node cannot be used. parseJsonObject maps the node id to a content type, then
 * scans the node's child toggles and keeps two of them: the "all" toggle and the one whose id
 * matches the custom filter id. Each kept toggle goes through parseToggle, which builds each
 * section either as a parent with leaf children or as a leaf. The custom toggle id is the only
 * state, so setCustomToggleFilterId must be called before parsing for it to take effect.
 */
package com.amazon.avod.util.config.categories.jsonreader;

import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.config.categories.BrowseCategoryImpl;
import com.amazon.avod.util.config.categories.BrowseCategoryToggleImpl;
import com.amazon.avod.util.config.categories.BrowseSectionNodeImpl;
import com.amazon.avod.util.json.JsonObjectParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a single category node (with one of the supported root IDs) from the JSON browse structure
 * and produces a {@link BrowseCategoryImpl}
 */

public class BrowseCategoryParser implements JsonObjectParser<BrowseCategoryImpl> {
    private static final String ALL_TOGGLE_FILTER_ID = "all";
    private static final String PRIME_TOGGLE_FILTER_ID = "prime";
    /**
     * Defaults to the prime id. If it is set to null, only the all toggle is read, because the
     * null check in parseJsonObject skips custom matching.
     */
    private String mCustomToggleFilterId = PRIME_TOGGLE_FILTER_ID;

    public static final class BROWSE_CATEGORIES {
        public static final String MOVIES = "movies";
        public static final String TV_SHOWS = "tv_shows";
    }

    /**
     * Prime is the default custom toggle filter; this overrides it.
     */
    public void setCustomToggleFilterId(final String customToggleFilterId) {
        mCustomToggleFilterId = customToggleFilterId;
    }

    @Override
    public BrowseCategoryImpl parseJsonObject(final JSONObject category) throws JSONException {
        // A node with no categories array, or an empty one, yields null straight away, before its
        // id is checked or logged.
        final JSONArray subCategories = category.optJSONArray("categories");
        if (subCategories != null && subCategories.length() > 0) {
            final String id = category.optString("id");
            final String title = category.optString("title");
            // An unknown id gives a null type. Parsing still goes on, and isValid rejects the
            // result at the end.
            final ContentType contentType = getContentTypeByRootId(id);

            final BrowseCategoryImpl impl = new BrowseCategoryImpl();
            impl.setId(id);
            impl.setContentType(contentType);
            impl.setTitle(title.trim());

            for (int i = 0; i < subCategories.length(); ++i) {
                final JSONObject toggleFilterJson = subCategories.getJSONObject(i);

                final String toggleFilterId = toggleFilterJson.optString("id");
                // If several children share a matching id, each later one replaces the earlier
                // toggle, so the last one wins. Children that match neither id are ignored.
                if (ALL_TOGGLE_FILTER_ID.equals(toggleFilterId)) {
                    impl.setAllToggleFilter(parseToggle(toggleFilterJson));
                } else if (mCustomToggleFilterId != null &&
                    mCustomToggleFilterId.equals(toggleFilterId))  {
                    impl.setCustomToggleFilter(parseToggle(toggleFilterJson));
                }
            }

            // A category needs both a content type and an all toggle; the custom toggle is
            // optional. For example, id "movies" with only a "prime" child is returned as null.
            if (isValid(impl)) {
                return impl;
            }
        }
        return null;
    }

    private BrowseCategoryToggleImpl parseToggle(final JSONObject toggleFilterJson) throws JSONException {
        final BrowseCategoryToggleImpl toggle = new BrowseCategoryToggleImpl();

        // Unlike the outer node, a kept toggle must carry a categories array. getJSONArray throws
        // JSONException otherwise, and that exception ends the whole parse.
        final JSONArray sectionsJson = toggleFilterJson.getJSONArray("categories");

        for (int j = 0; j < sectionsJson.length(); ++j) {
            final JSONObject sectionJson = sectionsJson.getJSONObject(j);

            final JSONArray subsections = sectionJson.optJSONArray("categories");
            // Tree depth is capped at two. A section's children are read as leaves, so any deeper
            // categories arrays inside them are never read.
            final boolean hasSubsections = subsections != null && subsections.length() > 0;

            final BrowseSectionNodeImpl sectionNode;

            if (hasSubsections) {
                sectionNode = parseSectionWithChildren(sectionJson, subsections);
            } else {
                sectionNode = parseSectionLeaf(sectionJson);
            }
            toggle.addSection(sectionNode);
        }

        return toggle;
    }

    private BrowseSectionNodeImpl parseSectionWithChildren(final JSONObject sectionJson, final JSONArray subsections)
    throws JSONException {
        final BrowseSectionNodeImpl sectionNode = new BrowseSectionNodeImpl();

        // A parent section gets only a title and a refTag, with no id or query. A missing title
        // throws JSONException, and refTag is null when absent.
        sectionNode.setTitle(sectionJson.getString("title").trim());
        final String refTag = sectionJson.optString("refTag", null);
        sectionNode.setRefTag(refTag);

        for (int i = 0; i < subsections.length(); ++i) {
            sectionNode.addChild(parseSectionLeaf(subsections.getJSONObject(i)));
        }
        return sectionNode;
    }

    private BrowseSectionNodeImpl parseSectionLeaf(final JSONObject sectionJson) throws JSONException {
        final BrowseSectionNodeImpl sectionNode = new BrowseSectionNodeImpl();

        final String id = sectionJson.optString("id");
        if (id != null) {
            sectionNode.setId(id);
        }
        // A leaf must have both title and query; if either is missing, JSONException is thrown.
        // refTag defaults to null when absent.
        sectionNode.setTitle(sectionJson.getString("title").trim());
        sectionNode.setQuery(sectionJson.getString("query"));
        final String refTag = sectionJson.optString("refTag", null);
        sectionNode.setRefTag(refTag);

        return sectionNode;
    }

    private boolean isValid(final BrowseCategoryImpl browseCategory) {
        return browseCategory.getContentType() != null && browseCategory.getAllToggleFilter() != null;
    }

    /**
     * Maps "movies" to MOVIE and "tv_shows" to SEASON, comparing case-sensitively. Any other id
     * logs a warning and returns null.
     */
    private ContentType getContentTypeByRootId(final String id) {
        final ContentType type;
        if (BROWSE_CATEGORIES.MOVIES.equals(id)) {
            type = ContentType.MOVIE;
        }
        else if (BROWSE_CATEGORIES.TV_SHOWS.equals(id)) {
            type = ContentType.SEASON;
        } else {
            DLog.warnf("Invalid category id found: %s. %s or %s is required to determine the content type.",
                    id,
                    BROWSE_CATEGORIES.MOVIES,
                    BROWSE_CATEGORIES.TV_SHOWS);
            type = null;
        }
        return type;
    }
}
