package com.amazon.avod.util.config.categories.jsonreader;

import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.config.categories.HomeScreenSection;
import com.amazon.avod.util.config.categories.LinkToWebPageAction;
import com.amazon.avod.util.config.categories.WelcomeScreenSection;
import com.amazon.avod.util.json.JsonObjectParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reader for the information to be shown in the Welcome Screen.
 */
public class WelcomeScreenSectionParser implements JsonObjectParser<HomeScreenSection> {

    private static final String LINK_ACTIONS_ATTRIBUTE = "linkActions";
    private static final String REF_TAG_ATTRIBUTE = "refTag";
    private static final String TITLE_ATTRIBUTE = "title";

    private final LinkActionReader mLinkActionReader = new LinkActionReader();

    @Override
    public HomeScreenSection parseJsonObject(final JSONObject homeSectionJson) throws JSONException {
        WelcomeScreenSection welcomeScreenSection = null;
        final JSONArray linkActions = homeSectionJson.optJSONArray(LINK_ACTIONS_ATTRIBUTE);

        if (null == linkActions || linkActions.length() < 1) {
            DLog.warn("Welcome Screen Section is missing link action. Link action is required as it contains the Url to be shown in the welcome page");
        } else {
            final LinkToWebPageAction linkAction = findFirstWebUrlLink(linkActions);
            if (null == linkAction) {
                DLog.warn("Welcome Screen Section is missing URL to be shown on the welcome page");
            } else {
                final String url = linkAction.getUrl();

                welcomeScreenSection = new WelcomeScreenSection();
                welcomeScreenSection.setRefTag(homeSectionJson.optString(REF_TAG_ATTRIBUTE));
                welcomeScreenSection.setTitle(homeSectionJson.optString(TITLE_ATTRIBUTE));
                welcomeScreenSection.setWelcomePageURL(url);
            }
        }
        return welcomeScreenSection;
    }

    /**
     * Look for the first element in linkActions that is a link to a web page. Any subsequent elements will be ignored.
     *
     * @param linkActions
     *            a JSON array from a LinkAction element
     * @return the first successfully parsed {@link LinkToWebPageAction} instance; null otherwise
     */
    private LinkToWebPageAction findFirstWebUrlLink(final JSONArray linkActions) {
        // The entries are tried in order, and the first usable web page link wins.
        for (int i = 0; i < linkActions.length(); ++i) {
            try {
                final JSONObject firstLinkActionJson = linkActions.getJSONObject(i);

                // An entry whose parse or cast gives null is skipped, as is one that throws
                // JSONException. Any other exception propagates.
                final LinkToWebPageAction action = CastUtils.castTo(mLinkActionReader.parseJsonObject(firstLinkActionJson),
                                        LinkToWebPageAction.class);
                if (action != null) {
                    return action;
                }
            } catch (final JSONException ignored) {
                // Malformed link actions are skipped.
            }
        }
        return null;
    }

}
