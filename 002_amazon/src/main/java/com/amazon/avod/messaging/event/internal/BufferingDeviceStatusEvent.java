/*
 * Extends the base device status event with one integer buffer event type, which is written to
 * JSON as "bufferType" and included in equality and hashing alongside every field the base class
 * compares.
 */
package com.amazon.avod.messaging.event.internal;

import com.amazon.avod.util.DLog;
import com.google.common.base.Objects;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Specific Buffering event that additionally carries the playback buffer event type.
 */
public class BufferingDeviceStatusEvent extends DefaultATVDeviceStatusEvent {

    /**
     * Defaults to 0 until setPlaybackBufferEventType is called, and it is serialized even then.
     */
    private int mPlaybackBufferEventType;

    /**
     * @return the playback buffer event type of this object
     */
    public int getPlaybackBufferEventType() {
        return mPlaybackBufferEventType;
    }

    public void setPlaybackBufferEventType(final int playbackBufferType) {
        mPlaybackBufferEventType = playbackBufferType;
    }

    @Override
    @Nullable
    public JSONObject serializeToJSONObject() {
        JSONObject jsonPlaybackBuffering = super.serializeToJSONObject();
        if (jsonPlaybackBuffering != null) {
            try {
                // Only reached when the base serialization succeeded, because a null parent result
                // means that step already failed.
                jsonPlaybackBuffering.put("bufferType", mPlaybackBufferEventType);
            } catch (final JSONException ex) {
                DLog.error("An exception was encountered while creating JSON object", ex);
                jsonPlaybackBuffering = null;
            }
        }
        return jsonPlaybackBuffering;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof BufferingDeviceStatusEvent) {
            final BufferingDeviceStatusEvent playbackBuffering = (BufferingDeviceStatusEvent) obj;
            // The buffer type is checked first, so the parent's field-by-field comparison only
            // runs when the types match.
            return mPlaybackBufferEventType == playbackBuffering.mPlaybackBufferEventType && super
                    .equals(obj);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The int is boxed and hashed as a one-element array, giving 31 + value; for example, type
        // 2 adds super.hashCode() * 31 + 33.
        return super.hashCode() * 31 + Objects.hashCode(mPlaybackBufferEventType);
    }
}
