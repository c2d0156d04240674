/*
 * Builds a TitleFormat from a JSON object, then sets its preferred image to whatever the injected
 * image parser picks from the object's "images" array.
 */
package com.amazon.avod.core.parser;

import com.amazon.avod.core.TitleFormat;
import com.amazon.avod.util.json.JsonObjectParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TitleFormatJsonParser implements JsonObjectParser<TitleFormat> {

    private final PreferredImageJsonParser mImageParser;

    public TitleFormatJsonParser(PreferredImageJsonParser imageParser) {
        mImageParser = imageParser;
    }

    @Override
    public TitleFormat parseJsonObject(final JSONObject jsonObject) throws JSONException {
        final TitleFormat titleFormat = new TitleFormat(jsonObject);
        
        // optJSONArray gives null when "images" is absent or is not an array, and that null is
        // passed to the image parser unchanged.
        final JSONArray imageObjectList = jsonObject.optJSONArray("images");
        titleFormat.setPreferredImage(mImageParser.parseImageUrl(imageObjectList));
        
        return titleFormat;
    }

}
