package com.amazon.avod.playbackclient.subtitle;

/**
 * Where the subtitle look (presets) the user chose comes from.
 */
public enum SubtitlePresetSource {
    /**
     * The presets downloaded from the video service.
     */
    AIV_SERVICE,
    /**
     * The device's own caption settings.
     */
    DEVICE;

    /**
     * No choice made: the service's presets, whose default set the player holds from its start and whose choices
     * (preset, text size) its subtitle menu offers.
     */
    public static final SubtitlePresetSource DEFAULT = AIV_SERVICE;
}
