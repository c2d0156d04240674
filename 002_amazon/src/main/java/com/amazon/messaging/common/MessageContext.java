package com.amazon.messaging.common;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Context that travels with a message between devices (ids of the message and of the sessions it
 * belongs to), serialized into the message's JSON.
 */
public interface MessageContext {
    /**
     * Serializes this context into a new JSON object.
     *
     * @return never <code>null</code>
     * @throws JSONException if a value cannot be written
     */
    @Nonnull
    JSONObject toJSONObject() throws JSONException;
}
