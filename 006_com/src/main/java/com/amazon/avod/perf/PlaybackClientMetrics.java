/*
 * Defines a fixed set of timing metrics for playback controls. Each metric is named after a
 * PlayerControl label and described as a sequence of markers. Every metric is a
 * PlaybackVideoViewMetric named "PlaybackVideoView-" plus the control's label. Its conditional is
 * Conditional.reset over a Conditional.sequence that starts with a tap or click marker and ends
 * with the resulting state marker, paired with a second conditional from one of the private
 * helpers or a single termination marker. All of these second conditionals include
 * PLAYBACKACTIVITY_TERMINATEPLAYBACK. The package-visible METRICS list gathers the metrics and is
 * declared last, so every field it reads is already set.
 */
package com.amazon.avod.perf;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Metrics related to user interactions with video playback controls.
 */
final class PlaybackClientMetrics {

    /**
     * Controls available during video playback.
     */
    public enum PlayerControl {
        /**
         * Each constant carries the label that toString returns, and metric names use that label
         * rather than the constant name. Renaming a constant leaves reported names unchanged, but
         * editing a label changes them.
         */
        SHOW("tapToShowVideoControls"),
        HIDE("tapToHideVideoControls"),
        BACK("tapToQuitPlayback"),
        HOME("tapToLauncher"),
        PLAY("tapToPlay"),
        PAUSE("tapToPause"),
        SKIPBACK("tapToSkipback"),
        SKIPFORWARD("tapToSkipforward"),
        NEXTUP("tapToNextup"),
        ZOOM("tapToZoom"),
        SUBTITLEMENU("tapToOpenCCQuickMenu"),
        SUBTITLESETTINGS("tapToChangeCCSettings"),
        VOLUME("seekToChangeVolume");

        /**
         * Label returned by toString, set once by the constructor.
         */
        private final String mName;

        PlayerControl(final String name) {
            mName = name;
        }

        /**
         * Replaces Enum.toString, which would return the constant name such as SHOW. The metric
         * fields below build their names from this string, so SHOW yields
         * "tapToShowVideoControls".
         */
        @Override
        public String toString() {
            return mName;
        }
    }

    /**
     * The tap-before-shown marker followed by the controls-shown marker, named
     * "PlaybackVideoView-tapToShowVideoControls". Its second conditional comes from
     * showHideResetConditional, which HIDE also uses.
     */
    private static final Metric SHOW = new PlaybackVideoViewMetric(PlayerControl.SHOW.toString(),
            Conditional.reset(
                Conditional.sequence(
                    Conditional.is(Marker.PLAYBACK_TAP_BEFORE_CONTROLS_SHOWN),
                    Conditional.is(Marker.PLAYBACK_CONTROLS_SHOWN)),
                showHideResetConditional()));

    private static final Metric HIDE = new PlaybackVideoViewMetric(PlayerControl.HIDE.toString(),
        Conditional.reset(
            Conditional.sequence(
                Conditional.is(Marker.PLAYBACK_TAP_BEFORE_CONTROLS_HIDDEN),
                Conditional.is(Marker.PLAYBACK_CONTROLS_HIDDEN)),
            showHideResetConditional()));

    /**
     * The play click followed by the change to the playing state. PAUSE passes the same
     * playPauseResetConditional set to reset.
     */
    private static final Metric PLAY = new PlaybackVideoViewMetric(PlayerControl.PLAY.toString(),
        Conditional.reset(
            Conditional.sequence(
                Conditional.is(Marker.PLAYBACK_PLAY_BUTTON_CLICK),
                Conditional.is(Marker.PLAYSTATE_CHANGED_TO_PLAYING)),
            playPauseResetConditional()));

    private static final Metric PAUSE = new PlaybackVideoViewMetric(PlayerControl.PAUSE.toString(),
        Conditional.reset(
            Conditional.sequence(
                Conditional.is(Marker.PLAYBACK_PAUSE_BUTTON_CLICK),
                Conditional.is(Marker.PLAYSTATE_CHANGED_TO_PAUSED)),
            playPauseResetConditional()));

    /**
     * BACK and HOME use the termination marker twice: as the last step of the sequence and, on its
     * own, as the second argument to reset. They use no helper method.
     */
    private static final Metric BACK = new PlaybackVideoViewMetric(PlayerControl.BACK.toString(),
        Conditional.reset(
            Conditional.sequence(
                Conditional.is(Marker.PLAYBACK_BACK_BUTTON_CLICK),
                Conditional.is(Marker.PLAYBACKACTIVITY_TERMINATEPLAYBACK)),
            Conditional.is(Marker.PLAYBACKACTIVITY_TERMINATEPLAYBACK)));

    private static final Metric HOME = new PlaybackVideoViewMetric(PlayerControl.HOME.toString(),
        Conditional.reset(
            Conditional.sequence(
                Conditional.is(Marker.PLAYBACK_HOME_BUTTON_CLICK),
                Conditional.is(Marker.PLAYBACKACTIVITY_TERMINATEPLAYBACK)),
            Conditional.is(Marker.PLAYBACKACTIVITY_TERMINATEPLAYBACK)));

    /**
     * The skip-back click followed by the ten-second rewind state. The set from
     * skipResetConditional also lists the skip-forward click.
     */
    private static final Metric SKIPBACK = new PlaybackVideoViewMetric(PlayerControl.SKIPBACK.toString(),
        Conditional.reset(
            Conditional.sequence(
                Conditional.is(Marker.PLAYBACK_SKIPBACK_BUTTON_CLICK),
                Conditional.is(Marker.PLAYSTATE_CHANGED_TO_REWIND_TEN_SECONDS)),
            skipResetConditional()));

    /**
     * Uses the same marker pair as TAP_TO_NEXTUP_LOADTIME in PlaybackNextUpMetrics, but it is
     * named "PlaybackVideoView-tapToNextup" instead of "NextUp-tapToNextup" and has a smaller
     * second conditional.
     */
    private static final Metric NEXTUP = new PlaybackVideoViewMetric(PlayerControl.NEXTUP.toString(),
        Conditional.reset(
            Conditional.sequence(
                Conditional.is(Marker.PLAYBACK_NEXTUP_BUTTON_CLICK),
                Conditional.is(Marker.PLAYSTATE_CHANGED_TO_LAUNCH_NEXT_TITLE)),
            nextupResetConditional()));

    /**
     * ZOOM_IN and ZOOM_OUT start on the same zoom click and differ only in the final state marker.
     * Both are named "PlaybackVideoView-tapToZoom", so the name alone does not distinguish them.
     */
    private static final Metric ZOOM_IN = new PlaybackVideoViewMetric(PlayerControl.ZOOM.toString(),
        Conditional.reset(
            Conditional.sequence(
                Conditional.is(Marker.PLAYBACK_ZOOM_BUTTON_CLICK),
                Conditional.is(Marker.PLAYSTATE_CHANGED_TO_ZOOMED_IN)),
            zoomResetConditional()));

    private static final Metric ZOOM_OUT = new PlaybackVideoViewMetric(PlayerControl.ZOOM.toString(),
        Conditional.reset(
            Conditional.sequence(
                Conditional.is(Marker.PLAYBACK_ZOOM_BUTTON_CLICK),
                Conditional.is(Marker.PLAYSTATE_CHANGED_TO_ZOOMED_OUT)),
            zoomResetConditional()));

    /**
     * SUBTITLES_OPEN and SUBTITLES_CLOSED differ only in the final shown or hidden marker. Both
     * are named "PlaybackVideoView-tapToOpenCCQuickMenu".
     */
    private static final Metric SUBTITLES_OPEN = new PlaybackVideoViewMetric(PlayerControl.SUBTITLEMENU.toString(),
        Conditional.reset(Conditional.sequence(
            Conditional.is(Marker.PLAYBACK_SUBTITLE_MENU_BUTTON_CLICK),
            Conditional.is(Marker.PLAYSTATE_CHANGED_TO_SUBTITLE_MENU_SHOWN)),
            subtitleQuickMenuResetConditional()));

    private static final Metric SUBTITLES_CLOSED = new PlaybackVideoViewMetric(PlayerControl.SUBTITLEMENU.toString(),
            Conditional.reset(Conditional.sequence(
                    Conditional.is(Marker.PLAYBACK_SUBTITLE_MENU_BUTTON_CLICK),
                    Conditional.is(Marker.PLAYSTATE_CHANGED_TO_SUBTITLE_MENU_HIDDEN)),
                    subtitleQuickMenuResetConditional()));

    /**
     * A five-step sequence: menu click, menu shown, settings switch click, menu hidden, then
     * subtitles on. SUBTITLES_OFF differs only in its last marker, and both are named
     * "PlaybackVideoView-tapToChangeCCSettings".
     */
    private static final Metric SUBTITLES_ON = new PlaybackVideoViewMetric(PlayerControl.SUBTITLESETTINGS.toString(),
            Conditional.reset(Conditional.sequence(
                    Conditional.is(Marker.PLAYBACK_SUBTITLE_MENU_BUTTON_CLICK),
                    Conditional.is(Marker.PLAYSTATE_CHANGED_TO_SUBTITLE_MENU_SHOWN),
                    Conditional.is(Marker.PLAYBACK_SUBTITLE_SETTINGS_SWITCH_BUTTON_CLICK),
                    Conditional.is(Marker.PLAYSTATE_CHANGED_TO_SUBTITLE_MENU_HIDDEN),
                    Conditional.is(Marker.PLAYSTATE_CHANGED_TO_SUBTITLES_ON)),
                    subtitleSettingsSwitchResetConditional()));

    private static final Metric SUBTITLES_OFF = new PlaybackVideoViewMetric(PlayerControl.SUBTITLESETTINGS.toString(),
            Conditional.reset(Conditional.sequence(
                    Conditional.is(Marker.PLAYBACK_SUBTITLE_MENU_BUTTON_CLICK),
                    Conditional.is(Marker.PLAYSTATE_CHANGED_TO_SUBTITLE_MENU_SHOWN),
                    Conditional.is(Marker.PLAYBACK_SUBTITLE_SETTINGS_SWITCH_BUTTON_CLICK),
                    Conditional.is(Marker.PLAYSTATE_CHANGED_TO_SUBTITLE_MENU_HIDDEN),
                    Conditional.is(Marker.PLAYSTATE_CHANGED_TO_SUBTITLES_OFF)),
                    subtitleSettingsSwitchResetConditional()));

    /**
     * Combines both tap markers and termination with Conditional.or. Each of its two callers makes
     * its own call, so SHOW and HIDE receive conditionals built from identical markers.
     */
    private static Conditional showHideResetConditional() {
        return Conditional.or(
                Conditional.is(Marker.PLAYBACK_TAP_BEFORE_CONTROLS_HIDDEN),
                Conditional.is(Marker.PLAYBACK_TAP_BEFORE_CONTROLS_SHOWN),
                Conditional.is(Marker.PLAYBACKACTIVITY_TERMINATEPLAYBACK));
    }

    // When user tap to pause or play the video, let reset the timer.
    private static Conditional playPauseResetConditional() {
        // Lists both button clicks and termination, and PLAY and PAUSE each use this same marker
        // set.
        return Conditional.or(
                Conditional.is(Marker.PLAYBACK_PAUSE_BUTTON_CLICK),
                Conditional.is(Marker.PLAYBACK_PLAY_BUTTON_CLICK),
                Conditional.is(Marker.PLAYBACKACTIVITY_TERMINATEPLAYBACK));
    }

    /**
     * Lists both skip clicks even though only SKIPBACK calls this helper.
     */
    private static Conditional skipResetConditional() {
        return Conditional.or(
                Conditional.is(Marker.PLAYBACK_SKIPBACK_BUTTON_CLICK),
                Conditional.is(Marker.PLAYBACK_SKIPFORWARD_BUTTON_CLICK),
                Conditional.is(Marker.PLAYBACKACTIVITY_TERMINATEPLAYBACK));
    }

    private static Conditional nextupResetConditional() {
        return Conditional.or(
                Conditional.is(Marker.PLAYBACK_NEXTUP_BUTTON_CLICK),
                Conditional.is(Marker.PLAYBACKACTIVITY_TERMINATEPLAYBACK));
    }

    /**
     * Shared by ZOOM_IN and ZOOM_OUT. It lists the zoom click that also starts both of their
     * sequences.
     */
    private static Conditional zoomResetConditional() {
        return Conditional.or(
                Conditional.is(Marker.PLAYBACK_ZOOM_BUTTON_CLICK),
                Conditional.is(Marker.PLAYBACKACTIVITY_TERMINATEPLAYBACK));
    }

    private static Conditional subtitleQuickMenuResetConditional() {
        return Conditional.or(
                Conditional.is(Marker.PLAYBACK_SUBTITLE_MENU_BUTTON_CLICK),
                Conditional.is(Marker.PLAYBACKACTIVITY_TERMINATEPLAYBACK));
    }

    /**
     * Extends the quick-menu set with the settings switch click. That marker also appears as the
     * third step of the SUBTITLES_ON and SUBTITLES_OFF sequences.
     */
    private static Conditional subtitleSettingsSwitchResetConditional() {
        return Conditional.or(
                Conditional.is(Marker.PLAYBACK_SUBTITLE_MENU_BUTTON_CLICK),
                Conditional.is(Marker.PLAYBACK_SUBTITLE_SETTINGS_SWITCH_BUTTON_CLICK),
                Conditional.is(Marker.PLAYBACKACTIVITY_TERMINATEPLAYBACK));
    }

    /**
     * Prepends "PlaybackVideoView-" to the subname before handing it to StateMachineMetric, so
     * PLAY becomes "PlaybackVideoView-tapToPlay".
     */
    private static class PlaybackVideoViewMetric extends StateMachineMetric {
        private static final String VIDEO_PLAYBACK_PAGE = "PlaybackVideoView-";

        PlaybackVideoViewMetric(final String subname, final Conditional conditional) {
            super(VIDEO_PLAYBACK_PAGE + subname, conditional);
        }
    }

    /**
     * Must stay below every metric field, because static fields initialize in source order.
     * Declared earlier, each add would receive null and Guava's ImmutableList.Builder would throw
     * NullPointerException during class initialization. It holds 14 metrics.
     */
    static final List<Metric> METRICS = new ImmutableList.Builder<Metric>()
        .add(SHOW)
        .add(HIDE)
        .add(BACK)
        .add(HOME)
        .add(PLAY)
        .add(PAUSE)
        .add(SKIPBACK)
        .add(NEXTUP)
        .add(ZOOM_IN)
        .add(ZOOM_OUT)
        .add(SUBTITLES_OPEN)
        .add(SUBTITLES_CLOSED)
        .add(SUBTITLES_ON)
        .add(SUBTITLES_OFF)
        .build();
}
