package com.amazon.avod.messaging.event;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a subevent associated with an overall player status event.
 */
public interface PlaybackSubEvent {

    /**
     * Key holding each sub-event's name in its JSON form. StatusEventHelper reads it to choose
     * which sub-event type to parse.
     */
    String JSON_KEY_NAME = "name";

    /**
     *
     * @return
     *      The name of this PlaybackSubEvent.
     */
    @Nonnull
    String getName();

    /**
     *
     * @return
     *      The JSONObject form of this PlaybackSubEvent.
     * @throws JSONException
     *      When an exception occurs while interacting with the provided {@link JSONObject} during
     *      conversion.
     */
    @Nonnull
    JSONObject toJsonObject() throws JSONException;
}
