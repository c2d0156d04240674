package com.amazon.avod.perf;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * A discrete point in time that the application announces through {@link Profiler#trigger(Marker)}.
 * Markers are compared by reference, so every trigger of one event must pass the same shared
 * instance.
 */
@Immutable
public class Marker {
    public static final Marker APPLICATION_CREATION = new Marker("APPLICATION_CREATION");

    public static final Marker PLAYBACKACTIVITY_TERMINATEPLAYBACK = new Marker("PLAYBACKACTIVITY_TERMINATEPLAYBACK");

    public static final Marker PLAYBACK_TAP_BEFORE_CONTROLS_SHOWN = new Marker("PLAYBACK_TAP_BEFORE_CONTROLS_SHOWN");
    public static final Marker PLAYBACK_TAP_BEFORE_CONTROLS_HIDDEN = new Marker("PLAYBACK_TAP_BEFORE_CONTROLS_HIDDEN");
    public static final Marker PLAYBACK_CONTROLS_SHOWN = new Marker("PLAYBACK_CONTROLS_SHOWN");
    public static final Marker PLAYBACK_CONTROLS_HIDDEN = new Marker("PLAYBACK_CONTROLS_HIDDEN");

    public static final Marker PLAYBACK_BACK_BUTTON_CLICK = new Marker("PLAYBACK_BACK_BUTTON_CLICK");
    public static final Marker PLAYBACK_HOME_BUTTON_CLICK = new Marker("PLAYBACK_HOME_BUTTON_CLICK");
    public static final Marker PLAYBACK_PLAY_BUTTON_CLICK = new Marker("PLAYBACK_PLAY_BUTTON_CLICK");
    public static final Marker PLAYBACK_PAUSE_BUTTON_CLICK = new Marker("PLAYBACK_PAUSE_BUTTON_CLICK");
    public static final Marker PLAYBACK_SKIPBACK_BUTTON_CLICK = new Marker("PLAYBACK_SKIPBACK_BUTTON_CLICK");
    public static final Marker PLAYBACK_SKIPFORWARD_BUTTON_CLICK = new Marker("PLAYBACK_SKIPFORWARD_BUTTON_CLICK");
    public static final Marker PLAYBACK_NEXTUP_BUTTON_CLICK = new Marker("PLAYBACK_NEXTUP_BUTTON_CLICK");
    public static final Marker PLAYBACK_ZOOM_BUTTON_CLICK = new Marker("PLAYBACK_ZOOM_BUTTON_CLICK");
    public static final Marker PLAYBACK_SUBTITLE_MENU_BUTTON_CLICK = new Marker("PLAYBACK_SUBTITLE_MENU_BUTTON_CLICK");
    public static final Marker PLAYBACK_SUBTITLE_SETTINGS_SWITCH_BUTTON_CLICK =
            new Marker("PLAYBACK_SUBTITLE_SETTINGS_SWITCH_BUTTON_CLICK");

    public static final Marker PLAYSTATE_CHANGED_TO_PLAYING = new Marker("PLAYSTATE_CHANGED_TO_PLAYING");
    public static final Marker PLAYSTATE_CHANGED_TO_PAUSED = new Marker("PLAYSTATE_CHANGED_TO_PAUSED");
    public static final Marker PLAYSTATE_CHANGED_TO_REWIND_TEN_SECONDS = new Marker("PLAYSTATE_CHANGED_TO_REWIND_TEN_SECONDS");
    public static final Marker PLAYSTATE_CHANGED_TO_LAUNCH_NEXT_TITLE = new Marker("PLAYSTATE_CHANGED_TO_LAUNCH_NEXT_TITLE");
    public static final Marker PLAYSTATE_CHANGED_FROM_RELAUNCH_COMMAND = new Marker("PLAYSTATE_CHANGED_FROM_RELAUNCH_COMMAND");
    public static final Marker PLAYSTATE_CHANGED_TO_ZOOMED_IN = new Marker("PLAYSTATE_CHANGED_TO_ZOOMED_IN");
    public static final Marker PLAYSTATE_CHANGED_TO_ZOOMED_OUT = new Marker("PLAYSTATE_CHANGED_TO_ZOOMED_OUT");
    public static final Marker PLAYSTATE_CHANGED_TO_SUBTITLES_ON = new Marker("PLAYSTATE_CHANGED_TO_SUBTITLES_ON");
    public static final Marker PLAYSTATE_CHANGED_TO_SUBTITLES_OFF = new Marker("PLAYSTATE_CHANGED_TO_SUBTITLES_OFF");
    public static final Marker PLAYSTATE_CHANGED_TO_SUBTITLE_MENU_SHOWN = new Marker("PLAYSTATE_CHANGED_TO_SUBTITLE_MENU_SHOWN");
    public static final Marker PLAYSTATE_CHANGED_TO_SUBTITLE_MENU_HIDDEN = new Marker("PLAYSTATE_CHANGED_TO_SUBTITLE_MENU_HIDDEN");

    public static final Marker PRIME_SIGNUP_LAUNCH_TITLE = new Marker("PRIME_SIGNUP_LAUNCH_TITLE");

    private final String mName;

    /**
     * @param name Descriptive name of the marker, used when it is logged.
     */
    public Marker(@Nullable final String name) {
        mName = name;
    }

    /**
     * @return the descriptive name of this marker.
     */
    @Nullable
    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return String.format("Marker[%s]", mName);
    }
}
