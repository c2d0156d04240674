package com.amazon.avod.util.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a model object from a {@link JSONObject}.
 *
 * @param <T> the type of the model built
 */
public interface JsonObjectParser<T> {
    /**
     * @param jsonObject the JSON to read
     * @return the model read from it
     * @throws JSONException if the JSON lacks what the model needs
     */
    T parseJsonObject(JSONObject jsonObject) throws JSONException;
}
