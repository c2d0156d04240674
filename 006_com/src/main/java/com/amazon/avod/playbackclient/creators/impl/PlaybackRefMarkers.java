/*
 * Produces the clickstream reference-marker strings for playback controls, scoped to one playback
 * context. Three static factories fix a prefix and a fallback suffix for local, companion-mode and
 * ad playback, and the private constructor leaves them as the only way to get an instance. Control
 * getters join the prefix with a fixed control token through RefMarkerUtils.join, while the three
 * visit fallbacks join a visit kind with the suffix. Both fields are final, so one instance can be
 * shared by every presenter that tags views or reports clicks.
 */
package com.amazon.avod.playbackclient.creators.impl;

import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class PlaybackRefMarkers {

    /**
     * Each context uses the same token as prefix and suffix. Control markers and visit fallbacks
     * therefore carry the same context token, at the start or at the end.
     */
    private static final String LOCAL_PLAYBACK_PREFIX = "plr";
    private static final String LOCAL_PLAYBACK_SUFFIX = "plr";

    private static final String COMPANION_MODE_PREFIX = "2s";
    private static final String COMPANION_MODE_SUFFIX = "2s";

    private static final String AD_PLAYBACK_PREFIX = "ad";
    private static final String AD_PLAYBACK_SUFFIX = "ad";

    /**
     * Public and appended by plain concatenation rather than join, so it sits directly after the
     * joined marker.
     */
    public static final String PRIME = "_prm";
    public static final String KEYBOARD_SUFFIX = "_kb";
    private static final String SEEK = "b_seek";
    private static final String PLAY = "b_play";
    private static final String PAUSE = "b_pause";
    private static final String COMMIT = "b_speed_commit";
    private static final String STEP_BACK = "b_step_back";
    private static final String STEP_FORWARD = "b_step_fwd";
    private static final String SPEED_BACK = "b_speed_back";
    private static final String SPEED_FORWARD = "b_speed_fwd";
    private static final String DPAD_STEP_BACK = "b_dpad_step_back";
    private static final String DPAD_STEP_FORWARD = "b_dpad_step_fwd";
    private static final String DPAD_SPEED_BACK = "b_dpad_speed_back";
    private static final String DPAD_SPEED_FORWARD = "b_dpad_speed_fwd";
    private static final String DPAD_LEFT_SHOW = "b_dpad_left_show_ctrls";
    private static final String DPAD_RIGHT_SHOW = "b_dpad_right_show_ctrls";
    private static final String DPAD_UP_SHOW = "b_dpad_up_show_ctrls";
    private static final String DPAD_DOWN_SHOW = "b_dpad_down_show_ctrls";
    private static final String DPAD_CENTER_SHOW = "b_dpad_center_show_ctrls";
    private static final String DPAD_CENTER_PLAY = "b_dpad_center_play";
    private static final String DPAD_CENTER_PAUSE = "b_dpad_center_pause";
    private static final String DPAD_CENTER_COMMIT = "b_dpad_center_speed_commit";
    private static final String SUBTITLE_ICON = "b_cc";
    private static final String SECOND_SCREEN = "b_2s";
    private static final String MENU = "b_menu";
    private static final String NEXT_EPSIODE = "nxt_ep";
    private static final String PLAYPAUSE_PLAY = "b_playpause_play";
    private static final String PLAYPAUSE_PAUSE = "b_playpause_pause";
    private static final String PLAYPAUSE_COMMIT = "b_playpause_speed_commit";
    private static final String ZOOM = "b_tap_to_zoom";
    private static final String VOLUME = "b_vol";
    private static final String WATCH_FROM_BEGINNING = "b_watch_frm_beg";

    /**
     * Starts every control marker this class returns.
     */
    private final String mPrefix;
    /**
     * Used only by the three visit fallback getters, where it comes last.
     */
    private final String mFallbackSuffix;

    @Nonnull
    public static PlaybackRefMarkers getLocalPlaybackRefMarkers() {
        return new PlaybackRefMarkers(LOCAL_PLAYBACK_PREFIX, LOCAL_PLAYBACK_SUFFIX);
    }

    @Nonnull
    public static PlaybackRefMarkers getCompanionModeRefMarkers() {
        return new PlaybackRefMarkers(COMPANION_MODE_PREFIX, COMPANION_MODE_SUFFIX);
    }

    @Nonnull
    public static PlaybackRefMarkers getAdPlaybackRefMarkers() {
        return new PlaybackRefMarkers(AD_PLAYBACK_PREFIX, AD_PLAYBACK_SUFFIX);
    }

    /**
     * Nulls fail here, so every getter can join the fields without its own checks.
     */
    private PlaybackRefMarkers(@Nonnull final String prefix, @Nonnull final String fallbackSuffix) {
        mPrefix = Preconditions.checkNotNull(prefix);
        mFallbackSuffix = Preconditions.checkNotNull(fallbackSuffix);
    }

    public String getPrefix() {
        return mPrefix;
    }

    /**
     * The order is reversed from the control markers: kind first, context token last. For local
     * playback this is join("visit", "plr").
     */
    public String getFirstVisitFallback() {
        return RefMarkerUtils.join("visit", mFallbackSuffix);
    }
    
    public String getRevisitFallback() {
        return RefMarkerUtils.join("revisit", mFallbackSuffix);
    }

    public String getRevisitAfterSleepFallback() {
        return RefMarkerUtils.join("wakeup", mFallbackSuffix);
    }

    /**
     * For local playback this is join("plr", "back"); the separator, if any, comes from
     * RefMarkerUtils.join.
     */
    public String getBackButtonRefMarker() {
        return RefMarkerUtils.join(mPrefix, "back");
    }

    public String getCloseRefMarker() {
        return RefMarkerUtils.join(mPrefix, "close");
    }

    public String getNextEpisodeRefMarker() {
        return RefMarkerUtils.join(mPrefix, NEXT_EPSIODE);
    }

    public String getNextEpisodePrimeUpsellRefMarker() {
        // Built on the joined next-episode marker, so for local playback it is join("plr",
        // "nxt_ep") followed directly by "_prm".
        return getNextEpisodeRefMarker() + PRIME;
    }

    /**
     * DefaultPlaybackPresentersCreator tags the subtitle view with this marker when that view
     * exists.
     */
    public String getSubtitleIconRefMarker() {
        return RefMarkerUtils.join(mPrefix, SUBTITLE_ICON);
    }
    
    public String getZoomRefMarker() {
        return RefMarkerUtils.join(mPrefix, ZOOM);
    }

    public String getVolumeRefMarker() {
        return RefMarkerUtils.join(mPrefix, VOLUME);
    }

    public String getWatchFromBeginningRefMarker() {
        return RefMarkerUtils.join(mPrefix, WATCH_FROM_BEGINNING);
    }

    /**
     * The plain, playpause and dpad-center families use different tokens for play, pause and
     * commit, so the same action yields a distinct marker per control.
     */
    public String getPlayRefMarker() {
        return RefMarkerUtils.join(mPrefix, PLAY);
    }

    public String getPauseRefMarker() {
        return RefMarkerUtils.join(mPrefix, PAUSE);
    }

    public String getCommitRefMarker() {
        return RefMarkerUtils.join(mPrefix, COMMIT);
    }

    public String getPlayPausePlayRefMarker() {
        return RefMarkerUtils.join(mPrefix, PLAYPAUSE_PLAY);
    }

    public String getPlayPausePauseRefMarker() {
        return RefMarkerUtils.join(mPrefix, PLAYPAUSE_PAUSE);
    }

    public String getPlayPauseCommitRefMarker() {
        return RefMarkerUtils.join(mPrefix, PLAYPAUSE_COMMIT);
    }

    public String getStepBackRefMarker() {
        return RefMarkerUtils.join(mPrefix, STEP_BACK);
    }

    /**
     * The presenters creator tags the step-forward view with this marker, and the step-back view
     * with the marker above, whenever those views exist.
     */
    public String getStepForwardRefMarker() {
        return RefMarkerUtils.join(mPrefix, STEP_FORWARD);
    }

    public String getSpeedBackRefMarker() {
        return RefMarkerUtils.join(mPrefix, SPEED_BACK);
    }

    public String getSpeedForwardRefMarker() {
        return RefMarkerUtils.join(mPrefix, SPEED_FORWARD);
    }

    public String getDpadStepBackRefMarker() {
        return RefMarkerUtils.join(mPrefix, DPAD_STEP_BACK);
    }

    public String getDpadStepForwardRefMarker() {
        return RefMarkerUtils.join(mPrefix, DPAD_STEP_FORWARD);
    }

    public String getDpadSpeedBackRefMarker() {
        return RefMarkerUtils.join(mPrefix, DPAD_SPEED_BACK);
    }

    public String getDpadSpeedForwardRefMarker() {
        return RefMarkerUtils.join(mPrefix, DPAD_SPEED_FORWARD);
    }

    /**
     * The four direction markers and the centre marker differ only in their token, one per dpad
     * key that shows the controls.
     */
    public String getDpadNavigationLeftShowControlsRefMarker() {
        return RefMarkerUtils.join(mPrefix, DPAD_LEFT_SHOW);
    }

    public String getDpadNavigationRightShowControlsRefMarker() {
        return RefMarkerUtils.join(mPrefix, DPAD_RIGHT_SHOW);
    }

    public String getDpadNavigationUpShowControlsRefMarker() {
        return RefMarkerUtils.join(mPrefix, DPAD_UP_SHOW);
    }

    public String getDpadNavigationDownShowControlsRefMarker() {
        return RefMarkerUtils.join(mPrefix, DPAD_DOWN_SHOW);
    }

    public String getDpadCenterShowControlsRefMarker() {
        return RefMarkerUtils.join(mPrefix, DPAD_CENTER_SHOW);
    }

    public String getDpadCenterPlayRefMarker() {
    	return RefMarkerUtils.join(mPrefix, DPAD_CENTER_PLAY);
    }
    
    public String getDpadCenterPauseRefMarker() {
        return RefMarkerUtils.join(mPrefix, DPAD_CENTER_PAUSE);
    }
    
    public String getDpadCenterCommitRefMarker() {
    	return RefMarkerUtils.join(mPrefix, DPAD_CENTER_COMMIT);
    }
    
    /**
     * Joined like the other control markers, so in companion mode the prefix and the "b_2s" token
     * both carry "2s".
     */
    public String getSecondScreenRefMarker() {
        return RefMarkerUtils.join(mPrefix, SECOND_SCREEN);
    }
    
    public String getMenuRefMarker() {
        return RefMarkerUtils.join(mPrefix, MENU);
    }

    public String getSeekRefMarker() {
        // Plain concatenation rather than join, so nothing from RefMarkerUtils is inserted: for
        // local playback the result is "plr" + "b_seek", giving "plrb_seek".
        return mPrefix + SEEK;
    }
}
