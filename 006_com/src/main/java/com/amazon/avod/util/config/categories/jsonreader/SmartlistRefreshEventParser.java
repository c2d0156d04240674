/*
 * Builds a SmartlistRefreshEvent from a required ttlInSeconds integer and the list-type strings
 * under onModifyList.
 */
package com.amazon.avod.util.config.categories.jsonreader;

import com.amazon.avod.util.config.categories.SmartlistRefreshEvent;
import com.amazon.avod.util.json.JsonObjectParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reader for a smartlist refresh event
 */
public class SmartlistRefreshEventParser implements JsonObjectParser<SmartlistRefreshEvent> {

    @Override
    public SmartlistRefreshEvent parseJsonObject(final JSONObject refreshEvents) throws JSONException {
        final SmartlistRefreshEvent refreshEvent = new SmartlistRefreshEvent();
        // ttlInSeconds and onModifyList.listTypes are both required, and either missing throws
        // JSONException.
        refreshEvent.setTTLInSeconds(refreshEvents.getInt("ttlInSeconds"));
        
        final JSONArray onModifyListJSON = refreshEvents.getJSONObject("onModifyList").getJSONArray("listTypes");
        for (int index = 0; index < onModifyListJSON.length(); index++) {
            // Strings are appended, in array order, to the list returned by getOnModifyList.
            refreshEvent.getOnModifyList().add(onModifyListJSON.getString(index));
        }
        
        return refreshEvent;
    }

}
