package com.amazon.avod.perf;

/**
 * Contains Markers (represent discrete points in time) related to playback in Amazon Video.
 */
public class PlaybackMarkers {
    /**
     * Each marker carries the same text as its field name.
     */
    public static final Marker PLAYBACK_ONPREPARED = new Marker("PLAYBACK_ONPREPARED");
    public static final Marker PLAYBACK_ONSTARTBUFFERING = new Marker("PLAYBACK_ONSTARTBUFFERING");
    public static final Marker PLAYBACK_START = new Marker("PLAYBACK_START");
    public static final Marker PLAYBACK_PAUSE = new Marker("PLAYBACK_PAUSE");
    public static final Marker PLAYBACK_RESUME = new Marker("PLAYBACK_RESUME");
    public static final Marker PLAYBACK_STOP = new Marker("PLAYBACK_STOP");
    public static final Marker PLAYBACK_AD_PRESENTATION_CREATED = new Marker("PLAYBACK_AD_PRESENTATION_CREATED");

    /** Mark that this is a PlaybackSession that will continue play after it starts. */
    public static final Marker PLAYBACK_IS_CONTINUOUS_PLAY = new Marker("PLAYBACK_IS_CONTINUOUS_PLAY");
}
