package com.amazon.avod.net;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the response from the ATVMS Response Groups service for getting response
 * groups of titles and returns the asins of the children, taken from the SeriesASIN
 * parameter of the first child title's feed url.
 *
 */
public class ItemFormatsParser extends ATVJsonServiceResponseParser<String[]> {

    /**
     * Group 2 captures the comma-separated SeriesASIN value that appears at the start or after '&'
     * or '$', and an '&', a '$' or the end of the string must follow it. For example, "x=1&SeriesASIN=A1,B2&y=2" gives
     * "A1,B2".
     */
    private static final String FEED_URL_REGEX = "(^SeriesASIN=|[&$]SeriesASIN=)([,0-9A-Za-z]*)(?:[&$]|$)[.]*";
    private static final Pattern FEED_URL_PATTERN = Pattern.compile(FEED_URL_REGEX);

    @Override
    protected String[] parseJsonBody(final JSONObject body) throws JSONException {
        // "titles" needs at least one entry. Only the first title's first child is read, and the
        // result is null when there are no children or no match.
        final JSONArray titles = body.getJSONArray("titles");
        JSONObject tileInfo = titles.getJSONObject(0);

        JSONArray childTitlesArray = tileInfo.optJSONArray("childTitles");
        if (childTitlesArray == null || childTitlesArray.length() <= 0) {
            return null;
        }

        return extractAsins(childTitlesArray);

    }

    private String[] extractAsins(JSONArray jsonArray) throws JSONException {
        final JSONObject childObj = jsonArray.getJSONObject(0);

        String childTitlesFeedUrl = childObj.getString("feedUrl");
        Matcher matcher = FEED_URL_PATTERN.matcher(childTitlesFeedUrl);
        if (!matcher.find()){
            return null;
        }
        return matcher.group(2).split(",");
    }

}
