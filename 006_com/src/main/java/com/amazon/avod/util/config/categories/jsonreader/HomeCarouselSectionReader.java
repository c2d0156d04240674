/*
 * Builds a carousel home section from JSON and leaves two things to subclasses: the concrete
 * section object, through create(), and any extra fields, through parseExtraFields.
 * parseExtraFields runs last, so it can read or overwrite anything the common code set. Common
 * fields are read leniently. At most one link action is attached: the first entry of linkActions
 * whose type the LinkActionReader supports.
 */
package com.amazon.avod.util.config.categories.jsonreader;

import android.text.TextUtils;

import com.amazon.avod.util.config.categories.HomeScreenSection;
import com.amazon.avod.util.config.categories.LinkAction;
import com.amazon.avod.util.config.categories.SingleLinkCarouselSection;
import com.amazon.avod.util.json.JsonObjectParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a JSON object and produces a type of {@link com.amazon.avod.util.config.categories.SingleLinkCarouselSection}
 */
public abstract class HomeCarouselSectionReader<T extends SingleLinkCarouselSection> implements JsonObjectParser<HomeScreenSection> {
    private final LinkActionReader mLinkActionReader = new LinkActionReader();

    @Override
    public T parseJsonObject(final JSONObject homeSectionJson) throws JSONException {
        final T homeCarouselSection = create();

        homeCarouselSection.setId(homeSectionJson.optString("id"));
        homeCarouselSection.setTitle(homeSectionJson.optString("title"));
        homeCarouselSection.setSubtitle(homeSectionJson.optString("subtitle"));
        homeCarouselSection.setQuery(homeSectionJson.optString("query"));

        // uri is the only common field that stays null when absent; the other fields take
        // optString's default.
        homeCarouselSection.setUri(homeSectionJson.optString("uri", null));

        String refTag = homeSectionJson.optString("refTag");
        // An absent or empty refTag falls back to the section id. For example, id "x" with no
        // refTag gives refTag "x".
        if(TextUtils.isEmpty(refTag)) {
            refTag = homeCarouselSection.getId();
        }
        homeCarouselSection.setRefTag(refTag);

        final JSONObject linkActionToUse = findLinkActionToUse(homeSectionJson);
        if (linkActionToUse != null) {
            final LinkAction linkAction = mLinkActionReader.parseJsonObject(linkActionToUse);
            homeCarouselSection.setLinkAction(linkAction);
        }

        parseExtraFields(homeCarouselSection, homeSectionJson);

        return homeCarouselSection;
    }

    /**
     * If the section should read extra fields from the json config, the subclass
     * should override this method.
     */
    protected void parseExtraFields(final T section, final JSONObject json) throws JSONException {}

    private JSONObject findLinkActionToUse(final JSONObject homeSectionJson) throws JSONException {
        // A linkActions value that is present but not an array throws JSONException. Entries of
        // unsupported types are skipped, and if none match, no link action is set.
        if (homeSectionJson.has("linkActions")) {
            final JSONArray linkActions = homeSectionJson.getJSONArray("linkActions");
            for (int i = 0; i < linkActions.length(); ++i) {
                final JSONObject jsonObject = linkActions.getJSONObject(i);
                final String linkActionType = jsonObject.optString("type");

                if (mLinkActionReader.isLinkSupported(linkActionType)) {
                    return jsonObject;
                }
            }
        }
        return null;
    }

    protected abstract T create();
}
