package com.amazon.messaging.common;

import javax.annotation.Nullable;

import org.json.JSONObject;

/**
 * A status event of a remote device: its name, the sequence number that orders it among the
 * device's events, and its JSON form.
 */
public interface DeviceStatusEvent {
    /**
     * @return the name of the event as it appears on the wire
     */
    String getEventName();

    /**
     * @param name the name of the event as it appears on the wire
     */
    void setEventName(String name);

    /**
     * @return the sequence number of this event
     */
    long getSequenceNumber();

    /**
     * @return the event as a JSON object, or <code>null</code> if it cannot be serialized
     */
    @Nullable
    JSONObject serializeToJSONObject();

    /**
     * @return the event as a JSON string, empty if it cannot be serialized
     */
    String serializeToJSONString();
}
