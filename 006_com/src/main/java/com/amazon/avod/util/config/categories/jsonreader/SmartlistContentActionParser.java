/*
 * Builds the list of smartlist content actions from the "listContentActions" array, one
 * SmartlistContentAction per element in array order. parseAction reads the required string fields.
 * parseInputParams and getListsBeingModified then fill in the nested input parameters and the
 * affected list types. A missing required field in any element throws, so the whole list fails
 * rather than skipping that element.
 */
package com.amazon.avod.util.config.categories.jsonreader;

import com.amazon.avod.util.config.categories.SmartlistContentAction;
import com.amazon.avod.util.config.categories.SmartlistInputParam;
import com.amazon.avod.util.json.JsonObjectParser;
import com.google.common.collect.Lists;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reader for the 'listContentActions' section of smartlist payload
 */
public class SmartlistContentActionParser implements JsonObjectParser<List<SmartlistContentAction>> {

    @Override
    public List<SmartlistContentAction> parseJsonObject(final JSONObject listActions) throws JSONException {
        final List<SmartlistContentAction> contentActions = Lists.newArrayList();
        final JSONArray listContentActions = listActions.optJSONArray("listContentActions");
        
        // A missing array gives an empty list, not an error.
        if (listContentActions != null) {
            for (int index = 0; index < listContentActions.length(); index++) {
                final JSONObject actionJSON = listContentActions.getJSONObject(index);
                contentActions.add(parseAction(actionJSON));
            }
        }
        
        return contentActions;
    }
    
    private SmartlistContentAction parseAction(final JSONObject actionJSON) throws JSONException {
        final SmartlistContentAction contentAction = new SmartlistContentAction();
        // All six string fields and the inputParams object are required. getString or
        // getJSONObject throws JSONException if one is absent.
        contentAction.setUserActionType(actionJSON.getString("userActionType"));
        contentAction.setReadableName(actionJSON.getString("readableName"));
        contentAction.setURI(actionJSON.getString("uri"));
        contentAction.setQuery(actionJSON.getString("query"));
        contentAction.setRefTag(actionJSON.getString("refTag"));
        contentAction.setPageAction(actionJSON.getString("pageAction"));
        contentAction.setInputParamList(parseInputParams(actionJSON.getJSONObject("inputParams")));
        contentAction.setListsBeingModified(getListsBeingModified(actionJSON));
        
        return contentAction;
    }
    
    private List<SmartlistInputParam> parseInputParams(final JSONObject inputParamsJSON) throws JSONException {
        final List<SmartlistInputParam> inputParams = Lists.newArrayList();
        
        // The array sits under a key of the same name inside the inputParams object:
        // {"inputParams":{"inputParams":[...]}}.
        final JSONArray inputParamsArray = inputParamsJSON.getJSONArray("inputParams");
        for (int index = 0; index < inputParamsArray.length(); index++) {
            final JSONObject inputParam = inputParamsArray.getJSONObject(index);
            final String paramName = inputParam.getString("paramName");
            // The type is upper-cased before valueOf, so letter case in the JSON does not matter.
            // A value matching no constant throws IllegalArgumentException, which is not a
            // JSONException.
            final String paramTypeString = inputParam.getString("paramType").toUpperCase();
            final SmartlistInputParam.InputParamType paramType = SmartlistInputParam.InputParamType.valueOf(paramTypeString); 
            inputParams.add(new SmartlistInputParam(paramName, paramType));
        }
        
        return inputParams;
    }
    
    private List<String> getListsBeingModified(final JSONObject actionJSON) throws JSONException {
        final List<String> listsBeingModified = Lists.newArrayList();
        
        // Both the listsBeingModified object and its listTypes array are optional; if either is
        // missing, the result is an empty list.
        final JSONObject listsBeingModifiedJSON = actionJSON.optJSONObject("listsBeingModified");
        if (listsBeingModifiedJSON != null) {
            final JSONArray listTypesArray = listsBeingModifiedJSON.optJSONArray("listTypes");
            if (listTypesArray != null) {
                for (int index = 0; index < listTypesArray.length(); index++) {
                    listsBeingModified.add(listTypesArray.getString(index));
                }
            }
        }
        
        return listsBeingModified;
    }
}
