package com.amazon.avod.messaging.event.internal;

import com.amazon.avod.messaging.event.PlaybackSubEvent;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a sub event generated during an ad break during video playback.  The ad break
 * represents a period of time in which ads play during playback.
 */
@Immutable
public class PlaybackAdBreakSubEvent implements PlaybackSubEvent {
    /**
     * These keys are shared by toJsonObject and fromJsonObject; renaming one breaks the round
     * trip. The "name" key is written but never read back.
     */
    public static final String JSON_KEY_ID = "id";
    public static final String JSON_KEY_DURATION = "duration";
    public static final String JSON_KEY_START_TIME = "startTime";
    public static final String JSON_KEY_TYPE = "type";

    private final String mAdId;
    private final long mDurationMillis;
    private final long mStartTimeMillis;
    private final EventType mEventType;

    /**
     * Wrapper function that creates a new {@code PlaybackAdBreakSubEvent} by
     * deserializing the given {@code jsonObject}.
     *
     * @param jsonObject A {@code JSONObject} containing the structured playback ad
     *  break data.
     * @return A {@code PlaybackAdBreakSubEvent} representing the json data.
     * @throws JSONException
     */
    @Nonnull
    public static PlaybackAdBreakSubEvent fromJsonObject(@Nonnull final JSONObject jsonObject)
            throws JSONException {
        // A missing key or a value of the wrong type throws JSONException.
        final String adId = jsonObject.getString(JSON_KEY_ID);
        final long durationMillis = jsonObject.getLong(JSON_KEY_DURATION);
        final long startTimeMillis = jsonObject.getLong(JSON_KEY_START_TIME);
        // An unrecognised type string becomes UNKNOWN rather than failing.
        final EventType type = EventType.fromName(jsonObject.getString(JSON_KEY_TYPE));

        // The constructor's checks can throw IllegalArgumentException or NullPointerException, not
        // JSONException, so callers catching only JSONException will miss them.
        return new PlaybackAdBreakSubEvent(adId, durationMillis, startTimeMillis, type);
    }

    public PlaybackAdBreakSubEvent(
            @Nonnull final String adId,
            final long durationMillis,
            final long startTimeMillis,
            @Nonnull final EventType eventType) {
        // Zero duration is rejected, but a start time of zero is allowed.
        Preconditions.checkArgument(durationMillis > 0, "Ad duration must be positive");
        Preconditions.checkArgument(startTimeMillis >= 0, "Ad start time must not be negative");

        mAdId = Preconditions.checkNotNull(adId);
        mDurationMillis = durationMillis;
        mStartTimeMillis = startTimeMillis;
        mEventType = Preconditions.checkNotNull(eventType);
    }

    @Nonnull
    @Override
    public String getName() {
        // Not stored per instance; every ad break reports "adBreak".
        return PlaybackSubEventName.AD_BREAK.getName();
    }

    @Nonnull
    public String getAdId() {
        return mAdId;
    }

    public long getDurationMillis() {
        return mDurationMillis;
    }

    public long getStartTimeMillis() {
        return mStartTimeMillis;
    }

    @Nonnull
    public EventType getType() {
        return mEventType;
    }

    /**
     * <p>Returns a {@code JSONObject} representing the serialized data for
     * this event.</p>
     *
     * <h4>Field Names</h4>
     *  <ul>
     *      <li>name (see {@link #getName()})</li>
     *      <li>id (see {@link #getAdId()})</li>
     *      <li>duration (see {@link #getDurationMillis()})</li>
     *      <li>startTime (see {@link #getStartTimeMillis()})</li>
     *      <li>type (see {@link #getType()})</li>
     *  </ul>
     *
     * @return A {@code JSONObject} representing this instance.
     * @throws JSONException
     */
    @Nonnull
    @Override
    public JSONObject toJsonObject() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject
                .put("name", getName())
                .put(JSON_KEY_ID, mAdId)
                .put(JSON_KEY_DURATION, mDurationMillis)
                .put(JSON_KEY_START_TIME, mStartTimeMillis)
                .put(JSON_KEY_TYPE, mEventType.getName());
        return jsonObject;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("name", getName())
                .add(JSON_KEY_ID, getAdId())
                .add(JSON_KEY_DURATION, getDurationMillis())
                .add(JSON_KEY_START_TIME, getStartTimeMillis())
                .add(JSON_KEY_TYPE, getType().getName())
                .toString();
    }

    /**
     * Represents what kind of event has occurred during the ad.
     */
    public static enum EventType {
        AD_START("adStart"),
        AD_END("adEnd"),
        UNKNOWN("unknown");

        private final String mName;

        private EventType(@Nonnull final String name) {
            mName = Preconditions.checkNotNull(name);
        }

        @Nonnull
        public String getName() {
            return mName;
        }

        /**
         * Resolves the given name to the associated {@code EventType} enum instance.
         *
         * @param name A {@code String} value representing an {@code EventType} instance.
         *
         * @return An instance of {@code EventType} encapsulating the given name.  If
         *  no match exists, return {@link #UNKNOWN}.
         */
        @Nonnull
        public static EventType fromName(@Nullable final String name) {

            // Exact, case-sensitive match; a null or unknown name falls through to UNKNOWN, and
            // "unknown" itself also maps to UNKNOWN.
            for (EventType eventType : EventType.values()) {
                if (eventType.getName().equals(name)) {
                    return eventType;
                }
            }

            return UNKNOWN;
        }

    }
}
