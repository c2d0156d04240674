/*
 * Holds a command name, which must not be null at construction, and on each toJSONObject call
 * builds a new JSONObject with that name under the "name" key.
 */
package com.amazon.messaging.common;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named command that can be serialized to a JSONObject.
 */
public class Command {

    /**
     * This is the only key toJSONObject writes, so the resulting object has exactly one entry.
     */
    public static final String JSON_KEY_NAME = "name";

    private final String mCommandName;

    public Command(@Nonnull final String commandName) {
        this.mCommandName = Preconditions.checkNotNull(commandName);
    }

    @Nonnull
    public String getName() {
        return mCommandName;
    }

    @Nonnull
    public JSONObject toJSONObject() throws JSONException {
        final JSONObject jsonCommand = new JSONObject();
        jsonCommand.put(JSON_KEY_NAME, mCommandName);
        return jsonCommand;
    }
}
