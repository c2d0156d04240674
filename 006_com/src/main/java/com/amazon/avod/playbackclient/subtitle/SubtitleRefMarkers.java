/*
 * Builds metric ref-marker strings for subtitle controls, each beginning with a prefix that tells
 * local playback apart from companion mode; the two static factories are the only way to get an
 * instance.
 */
package com.amazon.avod.playbackclient.subtitle;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Centralized constants for Subtitle related metrics ref markers.
 */
public class SubtitleRefMarkers {

    private static final String LOCAL_PLAYBACK_PREFIX = "plr_b_cc_";
    private static final String COMPANION_MODE_PREFIX = "2s_b_cc_";

    private static final String ON_OFF_SWITCH = "on_off";
    private static final String PRESET = "preset_";
    private static final String TEXTSIZE = "txtsize_";
    private static final String LANG = "lang_";

    private final String mPrefix;

    @Nonnull
    public static SubtitleRefMarkers getLocalPlaybackSubtitleRefMarkers() {
        return new SubtitleRefMarkers(LOCAL_PLAYBACK_PREFIX);
    }

    @Nonnull
    public static SubtitleRefMarkers getCompanionModeSubtitleRefMarkers() {
        return new SubtitleRefMarkers(COMPANION_MODE_PREFIX);
    }

    private SubtitleRefMarkers(final String prefix) {
        mPrefix = Preconditions.checkNotNull(prefix);
    }

    /**
     * A complete marker, e.g. "plr_b_cc_on_off" for local playback.
     */
    public String getOnOffSwitchRefMarker() {
        return mPrefix + ON_OFF_SWITCH;
    }

    /**
     * Returns only a prefix ending in an underscore, such as "2s_b_cc_preset_" in companion mode,
     * so more text can follow.
     */
    public String getPresetPrefix() {
        return mPrefix + PRESET;
    }

    public String getTextSizePrefix() {
        return mPrefix + TEXTSIZE;
    }

    public String getLanguagePrefix() {
        return mPrefix + LANG;
    }

}
