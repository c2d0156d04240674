/*
 * Turns a device status JSON object into a typed status event: deserializeEvent reads the name
 * field, maps it to a status, and hands the object to a per-status constructor that drives the
 * matching builder. The common constructor reads required fields with get*, which throw
 * JSONException when absent, and optional ones with opt* after logging their absence. Resolutions
 * are normalized so build()'s check that the current resolution is among the available ones can
 * pass, and sub-events are parsed into a list that keeps only recognized kinds. Any JSONException
 * reaching deserializeEvent ends in a null result.
 */
package com.amazon.avod.messaging.event;

import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.messaging.event.ATVDeviceStatusEvent.StatusEventField;
import com.amazon.avod.messaging.event.ATVDeviceStatusEvent.StatusEventName;
import com.amazon.avod.messaging.event.internal.BufferingDeviceStatusEvent;
import com.amazon.avod.messaging.event.internal.IdleDeviceStatusEvent;
import com.amazon.avod.messaging.event.internal.PausedDeviceStatusEvent;
import com.amazon.avod.messaging.event.internal.PlaybackAdBreakSubEvent;
import com.amazon.avod.messaging.event.internal.PlaybackSubEventName;
import com.amazon.avod.messaging.event.internal.PlayingDeviceStatusEvent;
import com.amazon.avod.messaging.event.internal.StoppedDeviceStatusEvent;
import com.amazon.avod.util.DLog;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A utility class to construct and deserialize status events.
 */
public class StatusEventHelper {

    /**
     * Buffer type recorded when the buffering JSON has no usable bufferType; public so callers can
     * compare against it.
     */
    public static final int UNKNOWN_BUFFER_TYPE = Integer.MAX_VALUE;

    /**
     * One shared 0x0 instance; getAvailableResolutionsFromJson tests for it by identity, so only
     * this object, not a parsed 0x0, marks a missing current resolution.
     */
    private static final VideoResolution EMPTY_VIDEO_RESOLUTION = new VideoResolution(0, 0);

    /**
     * Deserialize a new ATVDeviceStatusEvent from a JSONObject. Returns null for certain errors.
     */
    public static @Nullable ATVDeviceStatusEvent deserializeEvent(final JSONObject playbackEventJSONObject) {
        // Stays null unless a constructor succeeds, so an unrecognized name, the ERROR or UNKNOWN
        // status, or a caught JSONException all return null.
        ATVDeviceStatusEvent result = null;

        try {
            // getString throws JSONException when name is missing, which the catch below turns
            // into a null result.
            String eventName = playbackEventJSONObject.getString(StatusEventField.NAME);
            StatusEventName statusEventName = StatusEventName.fromString(eventName);

            // fromString matches the exact lowercase names such as playing; any other value,
            // including PLAYING, gives null.
            if (statusEventName == null) {
                DLog.errorf("Received invalid name: %s", eventName);
            } else {
                switch (statusEventName) {
                    case BUFFERING:
                        result = constructBufferingDeviceStatusEvent(playbackEventJSONObject);
                        break;
                    case PLAYING:
                        result = constructPlayingDeviceStatusEvent(playbackEventJSONObject);
                        break;
                    case PAUSED:
                        result = constructPausedDeviceStatusEvent(playbackEventJSONObject);
                        break;
                    case STOPPED:
                        result = constructStoppedDeviceStatusEvent(playbackEventJSONObject);
                        break;
                    case IDLE:
                        result = constructIdleDeviceStatusEvent(playbackEventJSONObject);
                        break;
                    // This method has no constructor for ERROR or UNKNOWN, so those statuses land
                    // here and yield null.
                    default:
                        DLog.errorf("Can't handle this event: %s", eventName);
                }
            }
        } catch (JSONException jsonEx) {
            // Only JSONException is caught; an IllegalStateException from build(), for example a
            // current resolution missing from the available list, propagates to the caller.
            DLog.exception(jsonEx,
                "Exception because some required fields are missing. Received event = " + playbackEventJSONObject.toString());
        }

        return result;
    }

    /**
     * Stopped, paused and playing events share one shape: all fields come from
     * setupCommonFieldsForBuilder, and only the builder type, hence the status name, differs.
     */
    private static StoppedDeviceStatusEvent constructStoppedDeviceStatusEvent(JSONObject playbackEventJSONObject)
            throws JSONException {
        StoppedDeviceStatusEventBuilder stoppedEventBuilder = new StoppedDeviceStatusEventBuilder();
        setupCommonFieldsForBuilder(stoppedEventBuilder, playbackEventJSONObject);

        return stoppedEventBuilder.build();
    }

    private static PausedDeviceStatusEvent constructPausedDeviceStatusEvent(JSONObject playbackEventJSONObject)
            throws JSONException {
        PausedDeviceStatusEventBuilder pausedEventBuilder = new PausedDeviceStatusEventBuilder();
        setupCommonFieldsForBuilder(pausedEventBuilder, playbackEventJSONObject);

        return pausedEventBuilder.build();
    }

    private static PlayingDeviceStatusEvent constructPlayingDeviceStatusEvent(JSONObject playbackEventJSONObject)
            throws JSONException {
        PlayingDeviceStatusEventBuilder playingEventBuilder = new PlayingDeviceStatusEventBuilder();
        setupCommonFieldsForBuilder(playingEventBuilder, playbackEventJSONObject);

        return playingEventBuilder.build();
    }

    private static BufferingDeviceStatusEvent constructBufferingDeviceStatusEvent(JSONObject playbackEventJSONObject)
            throws JSONException {
        BufferingDeviceStatusEventBuilder bufferingEventBuilder = new BufferingDeviceStatusEventBuilder();

        // Defaults first so a missing or non-integer bufferType is logged as a warning rather than
        // aborting the whole event.
        int bufferType = UNKNOWN_BUFFER_TYPE;
        try {
            bufferType = playbackEventJSONObject.getInt(StatusEventField.BUFFER_TYPE);
        } catch (JSONException e) {
            DLog.warnf("Buffering event doesn't contain buffer type. Return UNKNOWN_BUFFER_TYPE (%d)", UNKNOWN_BUFFER_TYPE);
        }
        // Must go through the typed variable, since setupCommonFieldsForBuilder takes the base
        // builder, which has no such setter.
        bufferingEventBuilder.setPlaybackBufferEventType(bufferType);

        setupCommonFieldsForBuilder(bufferingEventBuilder, playbackEventJSONObject);

        return bufferingEventBuilder.build();
    }

    private static IdleDeviceStatusEvent constructIdleDeviceStatusEvent(JSONObject playbackEventJSONObject)
            throws JSONException {
        IdleDeviceStatusEventBuilder idleEventBuilder = new IdleDeviceStatusEventBuilder();
        // Idle events read only sequenceNumber; no asin, timecode or resolution is read, and
        // getLong still throws JSONException if the number is absent.
        idleEventBuilder.setSequenceNumber(playbackEventJSONObject.getLong(StatusEventField.SEQUENCE_NUMBER));

        return idleEventBuilder.build();
    }

    /**
     * Required keys asin, timeCode, videoDuration and sequenceNumber go through get* and abort the
     * event via JSONException when absent; the rest use opt* defaults, so missing flags become
     * false. sequenceNumber is read last, so build() sees it unset only if the JSON itself carries
     * -1.
     */
    private static void setupCommonFieldsForBuilder(final DefaultATVDeviceStatusEventBuilder<?> builder,
            final JSONObject playbackEventJSONObject) throws JSONException {

        builder.setAsin(playbackEventJSONObject.getString(StatusEventField.ASIN));
        builder.setTimecode(playbackEventJSONObject.getInt(StatusEventField.TIME_CODE));
        builder.setVideoDuration(playbackEventJSONObject.getInt(StatusEventField.VIDEO_DURATION));
        // validateOptionalField only logs; the value is then read with optBoolean, which yields
        // false for a missing key.
        validateOptionalField(StatusEventField.IS_CLOSED_CAPTIONING_ENABLED, playbackEventJSONObject);
        builder.setIsClosedCaptioningEnabled(playbackEventJSONObject.optBoolean(StatusEventField.IS_CLOSED_CAPTIONING_ENABLED));
        validateOptionalField(StatusEventField.IS_SURROUND_SOUND, playbackEventJSONObject);
        builder.setIsSurroundSoundEnabled(playbackEventJSONObject.optBoolean(StatusEventField.IS_SURROUND_SOUND));
        validateOptionalField(StatusEventField.CURRENT_RESOLUTION, playbackEventJSONObject);
        // A missing or non-object currentResolution becomes the shared 0x0 constant rather than
        // null, so build() always runs its resolution checks.
        VideoResolution currentResolution =
                parseVideoResolutionJSONObject(playbackEventJSONObject.optJSONObject(StatusEventField.CURRENT_RESOLUTION));
        builder.setCurrentResolution(currentResolution);
        validateOptionalField(StatusEventField.AVAILABLE_RESOLUTIONS, playbackEventJSONObject);
        JSONArray resolutionsArray = playbackEventJSONObject.optJSONArray(StatusEventField.AVAILABLE_RESOLUTIONS);
        // Example: no availableResolutions array and current 1280x720 yields [1280x720]; an array
        // [1920x1080] with current 1280x720 yields [1920x1080], and build() then throws.
        VideoResolution[] availableResolutions = getAvailableResolutionsFromJson(currentResolution, resolutionsArray);
        builder.setAvailableResolutions(availableResolutions);
        List<PlaybackSubEvent> subEventList = getPlaybackSubEventListFromJson(playbackEventJSONObject);
        builder.setSubEventList(subEventList);
        validateOptionalField(StatusEventField.SUBTITLE_LANGUAGE, playbackEventJSONObject);
        // A missing subtitle language gives optString's default rather than null.
        builder.setSubtitleLanguage(playbackEventJSONObject.optString(StatusEventField.SUBTITLE_LANGUAGE));
        builder.setSequenceNumber(playbackEventJSONObject.getLong(StatusEventField.SEQUENCE_NUMBER));
    }

    private static List<PlaybackSubEvent> getPlaybackSubEventListFromJson(
            @Nonnull final JSONObject playbackEventJSONObject) throws JSONException {
        // Returned empty, not null, when subEventList is absent or holds no recognized sub-events.
        final List<PlaybackSubEvent> subEventList = Lists.newLinkedList();
        final JSONArray subEventArray = playbackEventJSONObject.optJSONArray(StatusEventField.SUB_EVENT_LIST);
        if (subEventArray != null) {
            for (int i = 0; i < subEventArray.length(); ++i) {
                // getJSONObject throws JSONException for a non-object element, which drops the
                // whole status event, not just that entry.
                final JSONObject jsonObject = subEventArray.getJSONObject(i);
                final PlaybackSubEvent subEvent = parseSubEventFromJson(jsonObject);
                // Unrecognized sub-event kinds come back null and are skipped, so list order
                // follows the JSON minus those entries.
                if (subEvent != null) {
                    subEventList.add(subEvent);
                }
            }
        } else {
            // Logged as a warning, while validateOptionalField logs other missing optional fields
            // as errors.
            DLog.warnf("Incoming status event was missing optional field %s!", StatusEventField.SUB_EVENT_LIST);
        }

        return subEventList;
    }

    /**
     * Get available resolutions from the given JSON array
     * @param currentResolution
     *            current resolution
     * @param resolutionsArray
     *            the JSON array that contains available resolutions
     * @return the available resolutions based on the given current resolution
     * @throws JSONException
     */
    private static VideoResolution[] getAvailableResolutionsFromJson(@Nonnull final VideoResolution currentResolution,
            @Nullable final JSONArray resolutionsArray) throws JSONException {
        VideoResolution[] availableResolutions;

        if (resolutionsArray != null) {
            final List<VideoResolution> resolutions = new ArrayList<VideoResolution>();
            for (int i = 0; i < resolutionsArray.length(); ++i) {
                resolutions.add(parseVideoResolutionJSONObject(resolutionsArray.getJSONObject(i)));
            }

            // Identity check against the shared constant: only a current resolution that was
            // absent from the JSON is appended, so build()'s containment check passes for it; a
            // parsed 0x0 is not a match here.
            if (currentResolution == EMPTY_VIDEO_RESOLUTION) {
                resolutions.add(EMPTY_VIDEO_RESOLUTION);
            }

            availableResolutions = resolutions.toArray(new VideoResolution[resolutions.size()]);
        } else {
            // With no array, the current resolution alone is offered, which satisfies build()
            // whatever its value.
            availableResolutions = new VideoResolution[] { currentResolution };
        }
        return availableResolutions;

    }

    @Nullable
    private static PlaybackSubEvent parseSubEventFromJson(@Nonnull final JSONObject jsonObject) throws JSONException {
        // getString throws when a sub-event lacks a name, failing the entire status event.
        final String eventNameStr = jsonObject.getString(PlaybackSubEvent.JSON_KEY_NAME);
        final PlaybackSubEventName eventName = PlaybackSubEventName.fromName(eventNameStr);

        PlaybackSubEvent event;
        // Only AD_BREAK produces an object; every other PlaybackSubEventName yields null for the
        // caller to skip.
        switch (eventName) {
        case AD_BREAK:
            event = PlaybackAdBreakSubEvent.fromJsonObject(jsonObject);
            break;
        default:
            event = null;
        }

        return event;
    }

    /**
     * Optional fields may be missing, but we should write the error to the client log.
     * @param jsonKey
     *            the name of the field to validate presence for.
     * @param jsonObject
     *            the JSONObject that we will validate on.
     */
    private static void validateOptionalField(@Nonnull final String jsonKey, @Nonnull final JSONObject jsonObject) {
        // Only logs and never throws, so the caller's opt* read decides the value.
        if (!jsonObject.has(jsonKey)) {
            DLog.errorf("Incoming status event was missing optional field %s!", jsonKey);
        }
    }

    /**
     * Builds a video resolution from the given JSON object
     * @param jsonObject
     *            JSON object to build video resolution from
     * @return Video Resolution built from the JSON object. Return empty resolution
     *         if JSON object is null
     * @throws JSONException
     */
    private static VideoResolution parseVideoResolutionJSONObject(@Nonnull final JSONObject jsonObject)
            throws JSONException {
        VideoResolution resolution;
        // Reached from setupCommonFieldsForBuilder when currentResolution is missing, since
        // optJSONObject returns null then.
        if (jsonObject == null) {
            resolution = EMPTY_VIDEO_RESOLUTION;
        } else {
            // Both keys are required inside a resolution object; getInt throws JSONException if
            // either is absent, and it propagates to deserializeEvent.
            int width = jsonObject.getInt(StatusEventField.VIDEO_WIDTH);
            int height = jsonObject.getInt(StatusEventField.VIDEO_HEIGHT);
            resolution = new VideoResolution(width, height);
        }

        return resolution;
    }
}
