package com.amazon.avod.messaging.event;

import com.amazon.avod.media.VideoResolution;
import com.amazon.messaging.common.DeviceStatusEvent;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nullable;

/**
 * Our model for the incoming device status events from the device.
 */
public interface ATVDeviceStatusEvent extends DeviceStatusEvent {

    /**
     * Null when the event carries no ASIN. StatusEventHelper never reads an ASIN for idle events.
     */
    @Nullable
    String getAsin();

    /**
     * @return The time code.
     */
    int getTimecode();

    /**
     * @return The length of the video.
     */
    int getVideoDuration();

    /**
     * @return The audio bitrate.
     */
    int getAudioBitrate();

    /**
     * @return The video bitrate.
     */
    int getVideoBitrate();

    /**
     * @return True if the content is surround sounds, false otherwise.
     */
    boolean getIsSurroundSound();

    /**
     * @return The current video resolution.
     */
    @Nullable
    VideoResolution getCurrentResolution();

    /**
     * @return The list of available video resolutions.
     */
    @Nullable
    VideoResolution[] getAvailableResolution();

    /**
     * @return True if closed captioning is enabled, false otherwise.
     */
    boolean getIsClosedCaptioningEnabled();

    /**
     * @return The current subtitle language.
     */
    @Nullable
    String getSubtitleLanguage();

    /**
     * @return The video title.
     */
    @Nullable
    String getVideoTitle();

    /**
     * @return A list of PlaybackSubEvents describing the state of the video playback. Each playback sub-event will
     *         describe different interesting portions of the video, such as an ad-break.
     */
    ImmutableList<PlaybackSubEvent> getSubEventList();

    /**
     * Status names as they appear in the JSON "name" field. toString() returns that wire string,
     * not the constant's name.
     */
    enum StatusEventName {
        UNKNOWN ("unknown"),
        IDLE ("idle"),
        BUFFERING ("buffering"),
        PLAYING ("playing"),
        PAUSED ("paused"),
        STOPPED ("stopped"),
        ERROR ("error");

        private final String mEventName;

        StatusEventName(String eventName) {
            mEventName = eventName;
        }

        @Override
        public String toString() {
            return mEventName;
        }

        /**
         * Exact, case-sensitive match on the wire string. Returns null for a null argument or any
         * unrecognised name, e.g. "Playing" or "stopped " both give null.
         */
        @Nullable
        public static StatusEventName fromString(@Nullable String eventName) {
            for (final StatusEventName event : StatusEventName.values()) {
                if (event.toString().equals(eventName)) {
                    return event;
                }
            }
            return null;
        }
    }

    /**
     * JSON keys of a serialized status event. VIDEO_WIDTH and VIDEO_HEIGHT are read inside each
     * resolution object, not at the top level.
     */
    class StatusEventField {
        public static final String NAME = "name";
        public static final String VIDEO_WIDTH = "videoWidth";
        public static final String VIDEO_HEIGHT = "videoHeight";
        public static final String ASIN = "asin";
        public static final String TIME_CODE = "timeCode";
        public static final String AUDIO_BITRATE = "audioBitrate";
        public static final String VIDEO_BITRATE ="videoBitrate";
        public static final String IS_SURROUND_SOUND ="isSurroundSound";
        public static final String CURRENT_RESOLUTION = "currentResolution";
        public static final String AVAILABLE_RESOLUTIONS = "availableResolutions";
        public static final String IS_CLOSED_CAPTIONING_ENABLED = "isClosedCaptioningEnabled";
        public static final String SUBTITLE_LANGUAGE = "subtitleLanguage";
        /**
         * Optional array of sub-event objects, each named under PlaybackSubEvent.JSON_KEY_NAME.
         */
        public static final String SUB_EVENT_LIST = "subEventList";
        public static final String VIDEO_DURATION = "videoDuration";
        public static final String MASTER_SESSION_ID = "masterSessionId";
        public static final String SEQUENCE_NUMBER = "sequenceNumber";
        /**
         * Read only for buffering events. When it is absent, StatusEventHelper.UNKNOWN_BUFFER_TYPE
         * is used.
         */
        public static final String BUFFER_TYPE = "bufferType";
    }
}
