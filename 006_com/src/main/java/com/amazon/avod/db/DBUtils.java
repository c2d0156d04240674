package com.amazon.avod.db;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Helpers that store string lists as JSON array text.
 */
public class DBUtils {
    
    private static final ImmutableList<String> EMPTY_LIST = ImmutableList.of();
    private static final String EMPTY_JSON_ARRAY = "[]";
    
    /**
     * provide a list of string value and will convert it to a JSON String
     * @param listToConvert the list that's going to be converted
     * @return corresponding JSON representation of the list
     */
    public static String convertListToJSON(@Nonnull final ImmutableList<String> listToConvert) {
        String jsonArrayStr = EMPTY_JSON_ARRAY;
        if(!listToConvert.isEmpty()) {
            JSONArray jsonArray = new JSONArray(listToConvert);
            jsonArrayStr = jsonArray.toString();
        }
        return jsonArrayStr;
    }
    
    /**
     * Given a JSON String will convert it to an ImmutableList of Strings.
     * @param jsonString the string that is to be converted to an ImmutableList
     * @return the ImmutableList
     */
    public static ImmutableList<String> convertJSONToList(@Nonnull final String jsonString) {
        Preconditions.checkNotNull(jsonString, "JSON String to convert to ImmutableList cannot be null");
        ImmutableList<String> list;
        if(jsonString.isEmpty()) {
            list = EMPTY_LIST;
        } else {
            final ImmutableList.Builder<String> listBuilder = ImmutableList.builder();
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(jsonString);
                for(int i = 0; i < jsonArray.length(); i++) {
                    listBuilder.add(jsonArray.getString(i));
                }
            } catch (JSONException je) {
                DLog.error("Error converting json String to json Array");
            }
            list = listBuilder.build();
        }
        return list;
    }
}
